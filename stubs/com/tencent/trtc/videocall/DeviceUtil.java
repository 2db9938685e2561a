// Stand-in for the video-call module's DeviceUtil (com.tencent.trtc.videocall).
package com.tencent.trtc.videocall;

import android.content.Context;

public class DeviceUtil {
    /** The installed version name, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
