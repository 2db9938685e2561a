// Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload).
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder != null ? folder : Environment.getExternalStorageDirectory() + "/Download";
    }

    public static DownloadTask request(String tag, GetRequest<?> request) {
        // The tag is ignored and a new task is made every call, whereas OkServer reuses the task
        // already held under that tag.
        return new DownloadTask(request);
    }
}
