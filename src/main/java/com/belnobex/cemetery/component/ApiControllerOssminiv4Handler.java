/*
 * Adapts one AndServer route to ApiController.ossminiv4. The constructor hands host, mapping,
 * addition and cross-origin settings to MappingHandler, and the framework then calls onHandle once
 * per matching request. onHandle gathers the path, method, converter attribute, body and path
 * variables. It then calls ossminiv4, which takes no arguments, and wraps its string in an
 * ObjectView.
 */
package com.belnobex.cemetery.component;

import android.content.Context;

import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;

import java.util.Map;

/**
 * <p>{@link HttpRequest} handler mapping.</p>
 */
public final class ApiControllerOssminiv4Handler extends MappingHandler {

    /**
     * Kept as Object and cast to ApiController when the route runs.
     */
    private Object mHost;

    /**
     * Java runs super first; mHost then keeps the host for the cast in onHandle.
     */
    public ApiControllerOssminiv4Handler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    /**
     * Reads the request context, path, method, optional body and path variables. It then returns
     * the host's ossminiv4 result wrapped in an ObjectView.
     */
    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // An attribute of another type throws ClassCastException here; a missing one leaves
        // context null.
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();

        // Fetched without a cast, so a value of any type under this key is accepted.
        Object converter = request.getAttribute("http.message.converter");
        RequestBody body = null;
        // The body is fetched only for methods that allow one, so a GET leaves body null.
        if (method.allowBody()) {
            body = request.getBody();
        }

        // For /ossmini/a/b/c/d this yields v1=a through v4=d.
        Map<String, String> map = getPathVariable(path);

        String result = ((ApiController) mHost).ossminiv4();

        // With the rest flag false, the string is treated as a view to resolve rather than written
        // out as the response body.
        return new ObjectView(false, result);
    }
}
