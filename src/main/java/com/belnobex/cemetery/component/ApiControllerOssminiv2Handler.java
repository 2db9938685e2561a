package com.belnobex.cemetery.component;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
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
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

/**
 * <p>{@link HttpRequest} handler mapping.</p>
 */
public final class ApiControllerOssminiv2Handler extends MappingHandler {

    /**
     * Kept as Object and cast to ApiController when the route runs.
     */
    private Object mHost;

    public ApiControllerOssminiv2Handler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    /**
     * Reads the request context, path, method, optional body and path variables. It then returns
     * the host's ossminiv2 result wrapped in an ObjectView.
     */
    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Object object;
        HttpRequest httpRequest = request;
        object = httpRequest.getAttribute("android.context");
        // An attribute of another type throws ClassCastException here; a missing one leaves
        // context null.
        Context context = (Context) object;
        String path = httpRequest.getPath();
        HttpMethod method = httpRequest.getMethod();


        Object converter = httpRequest.getAttribute("http.message.converter");
        if (converter != null && converter instanceof MessageConverter) {
            converter = (MessageConverter) converter;
        }
        if (httpRequest instanceof MultipartRequest) {
            MultipartRequest multiPart = (MultipartRequest) httpRequest;
        }
        RequestBody body = null;
        // The body is fetched only for methods that allow one, so a GET leaves body null.
        if (method.allowBody()) {
            body = httpRequest.getBody();
        }

        // For /ossmini/a/b this yields v1=a and v2=b.
        Map<String, String> map = getPathVariable(path);

        String result = null;

        result = ((ApiController) mHost).ossminiv2();

        return new ObjectView(false, result);

    }
}
