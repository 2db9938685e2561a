/*
 * Stores values as strings in the private preferences file share_data.
 */
package com.belnobex.cemetery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Every value is saved as its String.valueOf text, so 5 becomes "5" and get returns a
        // String.
        preferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // defaultValue must be a String or null, or the cast throws.
        return preferences(context).getString(key, (String) defaultValue);
    }
}
