/*
 * Describes one download for ThinDownloadManager, built with chained setters, and orders the
 * waiting requests in its queue.
 */
package com.belnobex.cemetery.downloadmanager;

import android.net.Uri;

/**
 * One download: from uri into destinationUri (a file Uri). Waiting requests run higher priority first, then in order added.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {
    public enum Priority { LOW, NORMAL, HIGH }

    final Uri uri;
    /**
     * Set by ThinDownloadManager.add; it breaks ties between equal priorities and names the
     * request in every listener call.
     */
    int id;
    /**
     * Must be set before the request is queued, as the worker builds the target File from its
     * path.
     */
    Uri destinationUri;
    Priority priority = Priority.NORMAL;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    Object downloadContext;
    boolean deleteDestinationFileOnFailure;
    /**
     * Must be set before queuing; every progress, completion and failure is posted to it.
     */
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setDeleteDestinationFileOnFailure(boolean delete) {
        this.deleteDestinationFileOnFailure = delete;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int compareTo(DownloadRequest other) {
        // The arguments are reversed so HIGH sorts first: HIGH against NORMAL compares ordinal 1
        // with 2, which is negative, so HIGH comes first. Ties fall back to the smaller id, which
        // is the earlier add.
        int c = other.priority.compareTo(priority);
        return c != 0 ? c : Integer.compare(id, other.id);
    }
}
