// Stand-in for the video-call module's TrtcEventT event (com.tencent.trtc.videocall).
package com.tencent.trtc.videocall;

public class TrtcEventT {
    private final int code;
    private final String type;

    public TrtcEventT(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
