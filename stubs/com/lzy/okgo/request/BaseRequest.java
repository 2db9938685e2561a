// Stand-in for OkGo's requests (com.lzy.okgo): what GET and POST share, one OkHttp call answered on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class BaseRequest<T> {
    /**
     * A separate client of its own, so settings given to OkGo's shared OkHttp client never reach
     * these requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    protected final String url;
    protected RequestBody body;

    BaseRequest(String url) {
        this.url = url;
    }

    public Call call() {
        return CLIENT.newCall(new okhttp3.Request.Builder().url(url).method(body == null ? "GET" : "POST", body).build());
    }

    /** onSuccess, or onError on failure, non-2xx or a throw in convertResponse; both on the main thread. */
    public void execute(AbsCallback<T> callback) {
        // Unlike OkGo, which also calls the callback's onStart before the request and onFinish
        // after the result, only onSuccess or onError is called here.
        call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<>(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    result = new Response<>(callback.convertResponse(r), null);
                } catch (Throwable t) {
                    result = new Response<>(null, t);
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(AbsCallback<T> callback, Response<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.getException() == null) callback.onSuccess(result);
            else callback.onError(result);
        });
    }
}
