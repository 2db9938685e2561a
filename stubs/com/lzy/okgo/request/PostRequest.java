// Stand-in for OkGo's POST request (com.lzy.okgo.request.PostRequest).
package com.lzy.okgo.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends BaseRequest<T> {
    public PostRequest(String url) {
        super(url);
        body = RequestBody.create(null, new byte[0]);
    }

    /** Sends json as the body, as application/json. */
    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        return this;
    }
}
