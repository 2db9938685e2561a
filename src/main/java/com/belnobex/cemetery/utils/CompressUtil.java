/*
 * Extracts a zip file into a folder entry by entry, and logs a failure instead of throwing it.
 */
package com.belnobex.cemetery.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CompressUtil {

    /**
     * Unpacks zip into folder, creating folders as needed. Entries whose names point outside the
     * folder (such as ../x) are skipped.
     */
    public static void unzip(File zip, String folder) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Canonical root, so the prefix check below compares resolved paths.
            File root = new File(folder).getCanonicalFile();
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName());
                // The added separator keeps a sibling such as folder2 from passing as inside
                // folder; an entry that names the root itself is skipped too.
                if (!file.getCanonicalPath().startsWith(root.getPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may arrive without entries for their folders, so the parents are made
                // here.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Reads to the end of the current entry, where read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // An error stops the extraction and leaves the entries written so far in place.
            Log.e("CompressUtil", "unzip failed: " + zip, e);
        }
    }
}
