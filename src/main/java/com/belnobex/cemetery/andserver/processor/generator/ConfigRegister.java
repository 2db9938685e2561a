/*
 * Turns a WebConfig into AndServer registrations. The constructor stores an AppConfig under
 * "default". onRegister picks the config for the given path and lets it fill a fresh Delegate,
 * then adds every website the delegate collected as an adapter and passes its multipart setting to
 * the Register.
 */
package com.belnobex.cemetery.andserver.processor.generator;

import android.content.Context;

import com.belnobex.cemetery.component.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Register {@link WebConfig} impl.</p>
 */
public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String path, Register register) {
        WebConfig webConfig = mMap.get(path);
        // No per-path configs are stored, so every path falls back to the default AppConfig.
        if (webConfig == null) {
            webConfig = mMap.get("default");
        }
        if (webConfig != null) {
            Delegate delegate = Delegate.newInstance();
            webConfig.onConfig(context, delegate);

            List<Website> websiteList = delegate.getWebsites();
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }
            // Set whenever a config was found, even if it produced no websites.
            register.setMultipart(delegate.getMultipart());
        }
    }
}
