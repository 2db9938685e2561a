// Stand-in for OkServer's download listener (com.lzy.okserver.download.DownloadListener).
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * Declares five download callbacks, each given a Progress; the constructor drops its tag.
 */
public abstract class DownloadListener {
    public DownloadListener(Object tag) {
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
