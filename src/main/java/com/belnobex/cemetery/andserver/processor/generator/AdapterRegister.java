/*
 * Supplies AndServer with handler adapters. The constructor stores one ApiControllerAdapter under
 * the key "default". onRegister, called with a registration path, collects the adapters stored for
 * that path plus the default ones and adds each to the Register.
 */
package com.belnobex.cemetery.andserver.processor.generator;

import android.content.Context;

import com.belnobex.cemetery.component.ApiControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Register {@link HandlerAdapter} impl.</p>
 */
public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> defaultList = new ArrayList<>();
        defaultList.add(new ApiControllerAdapter());
        mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String path, Register register) {
        // Only "default" has an entry, so for any other path a fresh list is made and filled from
        // the default list; for example, path "web" registers just the ApiControllerAdapter.
        List<HandlerAdapter> finalList = mMap.get(path);
        if (finalList == null) {
            finalList = new ArrayList<>();
        }
        List<HandlerAdapter> list = mMap.get("default");
        if (list != null && !list.isEmpty()) {
            finalList.addAll(list);
        }
        if (finalList != null && !finalList.isEmpty()) {
            for (HandlerAdapter o : finalList) {
                register.addAdapter(o);
            }
        }
    }
}
