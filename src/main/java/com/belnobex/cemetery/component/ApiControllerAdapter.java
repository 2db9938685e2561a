/*
 * Routes HTTP requests whose paths start with /api/ or /ossmini/ to per-depth handlers. The
 * constructor builds twenty mappings, ten for each prefix; mapping N matches exactly N path
 * segments after the prefix, with or without a trailing slash, for GET or POST. Each mapping goes
 * to its own handler, and all handlers share the single ApiController host. The MappingAdapter
 * base class then reads the routes through getMappingMap and the host through getHost.
 */
package com.belnobex.cemetery.component;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>{@link MappingAdapter} implementation.</p>
 */
public final class ApiControllerAdapter extends MappingAdapter {

    /**
     * One controller instance is passed to every handler, so all routes share it; getHost returns
     * this same object.
     */
    private ApiController mHost = new ApiController();
    /**
     * LinkedHashMap keeps the insertion order below: the /api/ routes from one to ten segments,
     * then the /ossmini/ routes in the same order.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    /**
     * Within this class, the constructor is the only place routes are added.
     */
    public ApiControllerAdapter() {
        // Each route gets new Mapping, Path, Method and Addition objects because the Mapping is
        // the map key and is held by its handler; reusing one would change a route already stored.
        Mapping mapping = new Mapping();
        Path path = new Path();
        // Two rules per route, so both /api/a and /api/a/ match; {v1} binds the segment, e.g. v1 =
        // "a".
        path.addRule("/api/{v1}");
        path.addRule("/api/{v1}/");
        mapping.setPath(path);
        Method method = new Method();
        // Only POST and GET are listed, so other methods such as PUT or DELETE do not match this
        // mapping.
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        // The Addition is created empty and passed to the handler unchanged.
        Addition addition = new Addition();
        // The last argument is the CrossOrigin setting; null means no cross-origin configuration
        // is supplied for this route.
        mMappingMap.put(mapping, new ApiControllerV1Handler(mHost, mapping, addition, null));

        // Two segments: /api/a/b binds v1 = "a" and v2 = "b" and goes to ApiControllerV2Handler.
        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}");
        path.addRule("/api/{v1}/{v2}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        // Each handler is given the mapping it serves together with the shared host.
        mMappingMap.put(mapping, new ApiControllerV2Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}");
        path.addRule("/api/{v1}/{v2}/{v3}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        // Three segments, for example /api/a/b/c, with v1 to v3 bound in order.
        mMappingMap.put(mapping, new ApiControllerV3Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        // Four segments; /api/a/b/c/d/, with its trailing slash, matches the second rule.
        mMappingMap.put(mapping, new ApiControllerV4Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV5Handler(mHost, mapping, addition, null));

        // Here the trailing-slash rule is added first; both forms are still accepted, as in the
        // other routes.
        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV6Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV7Handler(mHost, mapping, addition, null));

        // Eight segments, e.g. /api/1/2/3/4/5/6/7/8, binding v1 = "1" through v8 = "8".
        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV8Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV9Handler(mHost, mapping, addition, null));

        // Ten segments is the deepest /api/ route; a path with eleven segments after /api/ matches
        // none of these mappings.
        mapping = new Mapping();
        path = new Path();
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/{v10}/");
        path.addRule("/api/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/{v10}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerV10Handler(mHost, mapping, addition, null));

        // The /ossmini/ routes mirror the /api/ ones with the same depths and methods; /ossmini/x
        // goes to ApiControllerOssminiv1Handler with v1 = "x".
        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/");
        path.addRule("/ossmini/{v1}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        // The ossmini handlers call the matching ossminiv method of the host, as
        // ApiControllerOssminiv1Handler shows, and wrap its empty string in an ObjectView.
        mMappingMap.put(mapping, new ApiControllerOssminiv1Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/");
        path.addRule("/ossmini/{v1}/{v2}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv2Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/");
        path.addRule("/ossmini/{v1}/{v2}/{v3}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv3Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv4Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv5Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        // Six segments under /ossmini/; its slash-terminated rule comes first, and both forms are
        // still accepted.
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv6Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv7Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv8Handler(mHost, mapping, addition, null));

        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv9Handler(mHost, mapping, addition, null));

        // Deepest /ossmini/ route, for ten segments, handled by ApiControllerOssminiv10Handler.
        mapping = new Mapping();
        path = new Path();
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/{v10}");
        path.addRule("/ossmini/{v1}/{v2}/{v3}/{v4}/{v5}/{v6}/{v7}/{v8}/{v9}/{v10}/");
        mapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        method.addRule("GET");
        mapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(mapping, new ApiControllerOssminiv10Handler(mHost, mapping, addition, null));

    }

    /**
     * Returns the live map rather than a copy, so the base class sees exactly the twenty routes
     * built in the constructor.
     */
    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    /**
     * The host every handler was built with.
     */
    @Override
    protected ApiController getHost() {
        return mHost;
    }
}
