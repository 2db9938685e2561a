// Stand-in for OkGo's GET request (com.lzy.okgo.request.GetRequest).
package com.lzy.okgo.request;

public class GetRequest<T> extends BaseRequest<T> {
    public GetRequest(String url) {
        super(url);
    }
}
