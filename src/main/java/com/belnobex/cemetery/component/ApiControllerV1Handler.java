/*
 * Binds one AndServer mapping to ApiController.v1. The constructor passes host, mapping, addition
 * and cross-origin settings to MappingHandler, and the framework then calls onHandle for each
 * matching request. onHandle reads the context, path, method and converter attributes and notes
 * whether the request is multipart. It fetches the body for methods that allow one and resolves
 * path variables, then calls v1 with no arguments.
 */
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
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

/**
 * Routes one mapped request to ApiController.v1 and returns its string result as the view.
 */
public final class ApiControllerV1Handler extends MappingHandler {

    private Object mHost;

    public ApiControllerV1Handler(Object host,
                        Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        // The host is kept as Object, and onHandle casts it to ApiController. Registering any
        // other host fails on every request with a ClassCastException.
        this.mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // A missing attribute leaves context null, while a value of another type throws
        // ClassCastException before anything else runs.
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        // Unlike the context, this attribute is type-checked first, so a missing or foreign value
        // leaves converter null instead of throwing.
        Object converterAttribute = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (converterAttribute instanceof MessageConverter) {
            converter = (MessageConverter) converterAttribute;
        }

        MultipartRequest multipartRequest = null;
        // Decided by the runtime class of the request; a plain request leaves multipartRequest
        // null.
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        Object body = null;
        // The body is read only for methods that allow one, so a GET never touches the request
        // stream.
        if (method.allowBody()) {
            body = request.getBody();
        }

        Map<String, String> requestMap = getPathVariable(path);
        String string = ((ApiController) mHost).v1();
        // false marks the result as not a REST body, so the string is resolved as a view instead
        // of being written out as-is.
        return new ObjectView(false, string);
    }
}
