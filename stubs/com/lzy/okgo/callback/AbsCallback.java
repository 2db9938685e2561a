// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /** Turns the HTTP answer into T (off the main thread). */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
