/*
 * Gives OkGo callbacks a Gson conversion of the response body and a logged error, and leaves
 * success handling to subclasses.
 */
package com.belnobex.cemetery.data;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns the JSON answer into T with Gson, T being the type argument that the subclass gives.
 */
public abstract class JsonCallBack<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // Reads T from the direct superclass, so a subclass must extend JsonCallBack itself with a
        // concrete type, as in new JsonCallBack<Foo>(){}; otherwise the cast or the index fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // try-with-resources closes the body after parsing, also when Gson throws.
        try (okhttp3.ResponseBody body = response.body()) {
            return new Gson().fromJson(body.charStream(), type);
        }
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        Log.e("JsonCallBack", "onError", response.getException());
    }
}
