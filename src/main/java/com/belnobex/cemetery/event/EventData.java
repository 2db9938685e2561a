/*
 * EventBus message that carries an int type; WebViewActivity opens CamActivity for type 3.
 */
package com.belnobex.cemetery.event;

public class EventData {
    private int type;

    public EventData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
