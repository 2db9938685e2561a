// Stand-in for OkGo's download progress (com.lzy.okgo.model.Progress).
package com.lzy.okgo.model;

public class Progress {
    /** Share downloaded, 0..1. */
    public float fraction;
    public Throwable exception;

    public Progress(float fraction, Throwable exception) {
        this.fraction = fraction;
        this.exception = exception;
    }
}
