/*
 * Queues download requests in a priority queue that a fixed set of daemon threads drain. Each
 * thread fetches the URL with HttpURLConnection into the destination file and retries I/O failures
 * as the request's retry policy allows. Progress, completion and failure are posted to the main
 * thread. Ids come from an atomic counter, so add may be called from any thread.
 */
package com.belnobex.cemetery.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs DownloadRequests over HTTP on threadPoolSize threads; listeners are called on the main thread.
 */
public class ThinDownloadManager {
    /** errorCode for an I/O failure once the retry policy gives up (a bad HTTP status is reported as itself). */
    public static final int ERROR_IO = 1;

    /**
     * Ordered by DownloadRequest.compareTo, so take() hands out the highest priority first, then
     * the lowest id.
     */
    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Thread> workers = new ArrayList<>();

    public ThinDownloadManager(int threadPoolSize) {
        for (int i = 0; i < threadPoolSize; i++) {
            // Each worker blocks in take() while the queue is empty; an interrupt ends its loop.
            Thread t = new Thread(() -> {
                try {
                    while (true) download(queue.take());
                } catch (InterruptedException ignored) {
                }
            }, "ThinDownloadManager-" + i);
            // Daemon threads do not keep the process alive.
            t.setDaemon(true);
            t.start();
            workers.add(t);
        }
    }

    /** Queues the request and returns its id. */
    public int add(DownloadRequest request) {
        // Set before queuing, so compareTo sees the final id; the first id is 1.
        request.id = lastId.incrementAndGet();
        queue.add(request);
        return request.id;
    }

    /** Stops the worker threads once they finish their current download. */
    public void release() {
        for (Thread t : workers) t.interrupt();
    }

    private void download(DownloadRequest r) {
        File file = new File(r.destinationUri.getPath());
        int code;
        String reason;
        // Loops again only on an IOException that the retry policy allows; each pass opens a fresh
        // connection with the policy's current timeout.
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(r.uri.toString()).openConnection();
                c.setConnectTimeout(r.retryPolicy.getCurrentTimeout());
                c.setReadTimeout(r.retryPolicy.getCurrentTimeout());
                try {
                    code = c.getResponseCode();
                    // Any status outside 200..299 ends the download without retry and is reported
                    // with the status as errorCode.
                    if (code / 100 != 2) {
                        reason = "HTTP " + code + " " + c.getResponseMessage();
                        break;
                    }
                    file.getParentFile().mkdirs();
                    // total is -1 when the server sends no length; progress then stays at 0.
                    long total = c.getContentLengthLong(), done = 0;
                    int lastRate = -1;
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: 4096 of 16384 bytes gives 25. Progress is posted only when
                            // the percentage changes, so each value is posted at most once.
                            int rate = total > 0 ? (int) (done * 100 / total) : 0;
                            if (rate != lastRate) {
                                lastRate = rate;
                                // Copied into an effectively final local for the lambda.
                                long d = done;
                                handler.post(() -> r.listener.onProgress(r.id, d, total, rate));
                            }
                        }
                    }
                } finally {
                    c.disconnect();
                }
                // Reached only after the whole copy finished without an exception.
                handler.post(() -> r.listener.onDownloadComplete(r.id));
                return;
            } catch (IOException e) {
                // A copy that broke leaves a partial file; the next attempt truncates it when it
                // opens the stream.
                try {
                    r.retryPolicy.retry();
                } catch (RetryError re) {
                    // The policy gave up, so ERROR_IO is reported with the last exception in the
                    // reason.
                    code = ERROR_IO;
                    reason = re.getMessage() + ": " + e;
                    break;
                }
            }
        }
        // Runs both for HTTP errors and for exhausted retries.
        if (r.deleteDestinationFileOnFailure) file.delete();
        // Copied to final locals so the posted lambda can capture them.
        int errorCode = code;
        String failedReason = reason;
        handler.post(() -> r.listener.onDownloadFailed(r.id, errorCode, failedReason));
    }
}
