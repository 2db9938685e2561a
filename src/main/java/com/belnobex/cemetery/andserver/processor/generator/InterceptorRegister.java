/*
 * Supplies AndServer with request interceptors in the same way AdapterRegister supplies adapters.
 * The constructor stores an ApiInterceptor under "default", and onRegister adds the interceptors
 * for the given path together with the default ones to the Register.
 */
package com.belnobex.cemetery.andserver.processor.generator;

import android.content.Context;

import com.belnobex.cemetery.component.ApiInterceptor;
import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Register {@link HandlerInterceptor} impl.</p>
 */
public final class InterceptorRegister implements OnRegister {

    private Map<String, List<HandlerInterceptor>> mMap = new HashMap<>();

    public InterceptorRegister() {
        List<HandlerInterceptor> defaultList = new ArrayList<>();
        // Register interceptors here.
        defaultList.add(new ApiInterceptor());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String path, Register register) {
        // Only "default" has an entry, so for any other path the list starts empty and ends up
        // holding just the ApiInterceptor, which is then registered.
        List<HandlerInterceptor> finalList = mMap.get(path);
        if (finalList == null) {
            finalList = new ArrayList<>();
        }
        List<HandlerInterceptor> list = mMap.get("default");
        if (list != null && !list.isEmpty()) {
            finalList.addAll(list);
        }
        if (finalList != null && !finalList.isEmpty()) {
            for (HandlerInterceptor o : finalList) {
                register.addInterceptor(o);
            }
        }
    }
}
