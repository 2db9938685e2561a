/*
 * Keeps the running Application in a static field for code that has no Context, and sets up
 * DialogX at start.
 */
package com.belnobex.cemetery.component;

import android.app.Application;
import android.os.Environment;

import com.kongzue.dialogx.DialogX;

import java.io.File;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, so getInstance() returns null only before onCreate.
        instance = this;
        DialogX.init(this);
    }

    /**
     * The fshome/ folder under external storage, where the web bundle is unpacked and served from.
     */
    public File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "fshome");
    }
}
