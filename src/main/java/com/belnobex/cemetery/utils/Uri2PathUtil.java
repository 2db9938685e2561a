/*
 * Maps a Uri to a file system path by its scheme, by this app's FileProvider authority, or by a
 * content resolver query.
 */
package com.belnobex.cemetery.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Uri2PathUtil {

    // The file path behind a file URI, a FileProvider URI of this app or a MediaStore URI (its "_data" column).
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.belnobex.cemetery.fileprovider".equals(uri.getAuthority())) {
            // content://<authority>/<name>/<path>, the names being those of res/xml/file_paths.xml
            String name = uri.getPathSegments().get(0);
            // Any name other than external maps to the app's external files folder.
            File root = "external".equals(name) ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir(null);
            // Drops the leading /name/: /external/fshome/a.zip gives fshome/a.zip under external
            // storage, since /external/ is 8 + 2 characters.
            return new File(root, uri.getPath().substring(name.length() + 2)).getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            // Null when the provider returns no cursor or no row.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
