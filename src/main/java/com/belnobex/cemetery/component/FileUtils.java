/*
 * Helpers for storing uploads. The first builds a random file path in the app's root directory,
 * taking the extension from the upload's MIME type or else from its filename. The second reports
 * whether external storage is mounted and writable.
 */
package com.belnobex.cemetery.component;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import java.io.File;
import java.util.UUID;

public class FileUtils {

    public static File createRandomFile(MultipartFile file) {
        String contentType = file.getContentType().toString();
        // For example, "image/png" gives "png". For an unknown type, the extension comes from the
        // filename. If neither yields one, the name ends in a bare dot.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        if (TextUtils.isEmpty(extension)) {
            extension  = MimeTypeMap.getFileExtensionFromUrl(file.getFilename());
        }
        String fileName = UUID.randomUUID().toString();
        // Only a File path is built; nothing is created on disk here.
        return new File(App.getInstance().getRootDir(), fileName+ "." + extension);
    }

    public static boolean storageAvailable() {
        // Only MEDIA_MOUNTED passes, so read-only media give false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return new File(Environment.getExternalStorageDirectory().getAbsolutePath()).canWrite();
        }
        return false;
    }
}
