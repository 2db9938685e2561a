/*
 * EventBus message that carries the number of the tone WebViewActivity plays.
 */
package com.belnobex.cemetery.event;

public class EventMp3 {
    private int code;

    public EventMp3(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
