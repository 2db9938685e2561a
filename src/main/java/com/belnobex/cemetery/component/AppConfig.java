/*
 * Registers an AndServer website rooted at the fshome folder of App, so the local server answers
 * requests with the files unpacked there.
 */
package com.belnobex.cemetery.component;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

/**
 * Serves the unpacked web bundle from fshome/. A folder path answers with its index.html, after a
 * redirect that adds the trailing slash.
 */
public class AppConfig implements WebConfig {

    @Override
    public void onConfig(Context context, Delegate delegate) {
        // Reads App.getInstance(), so App.onCreate must have run before the server is configured.
        delegate.addWebsite(new StorageWebsite(App.getInstance().getRootDir().getAbsolutePath()));
    }
}
