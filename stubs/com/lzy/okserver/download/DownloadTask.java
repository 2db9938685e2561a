// Stand-in for OkServer's download task (com.lzy.okserver.download.DownloadTask).
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final GetRequest<?> request;
    private DownloadListener listener;

    public DownloadTask(GetRequest<?> request) {
        this.request = request;
    }

    public DownloadTask save() {
        // Persists nothing, unlike OkServer, whose save records the task in its database.
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        // Keeps a single listener and replaces any earlier one; OkServer holds several, keyed by
        // each listener's tag.
        this.listener = listener;
        return this;
    }

    /** Downloads the URL into the OkDownload folder under the URL's file name; listener calls on the main thread. */
    public void start() {
        File dir = new File(OkDownload.getInstance().getFolder());
        main.post(() -> listener.onStart(new Progress(0, null)));
        request.call().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new Progress(0, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> segments = call.request().url().pathSegments();
                File file = new File(dir, segments.get(segments.size() - 1));
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    dir.mkdirs();
                    long total = r.body().contentLength(), done = 0, shown = -1;
                    byte[] buf = new byte[8192];
                    // The file is always written from its start, with no resume from a partial
                    // download as OkServer offers.
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            float fraction = total > 0 ? (float) done / total : 0;
                            if ((int) (fraction * 100) != shown) { // one call per whole percent
                                shown = (int) (fraction * 100);
                                main.post(() -> listener.onProgress(new Progress(fraction, null)));
                            }
                        }
                    }
                    main.post(() -> listener.onFinish(file, new Progress(1, null)));
                } catch (Exception e) {
                    main.post(() -> listener.onError(new Progress(0, e)));
                }
            }
        });
    }
}
