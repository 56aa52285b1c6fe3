package com.galvolia.http.download;

import android.content.Context;

/**
 * One download task: its URL and how it runs. Built by DownloadImpl.url(..) and started with
 * enqueue(listener).
 */
public class Extra {
    /**
     * Status values passed to onDownloadStatusChanged.
     */
    public static final int STATUS_DOWNLOADING = 1001;
    public static final int STATUS_SUCCESSFUL = 1002;
    public static final int STATUS_ERROR = 1003;

    final Context context;
    final String url;
    /**
     * The start notice is on by default; auto-open and parallel are off.
     */
    boolean enableIndicator = true;
    boolean autoOpen;
    boolean parallelDownload;

    Extra(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Whether the user is told that the download starts.
     */
    public Extra setEnableIndicator(boolean enableIndicator) {
        this.enableIndicator = enableIndicator;
        return this;
    }

    /**
     * Open the file once it is downloaded, without checking its MD5.
     */
    public Extra autoOpenIgnoreMD5() {
        // Sets only autoOpen, the same as setAutoOpen(true).
        this.autoOpen = true;
        return this;
    }

    public Extra setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
        return this;
    }

    /**
     * Start at once instead of waiting for the downloads queued before.
     */
    public Extra setParallelDownload(boolean parallelDownload) {
        this.parallelDownload = parallelDownload;
        return this;
    }

    /**
     * Goes through the app-wide DownloadImpl, which decides whether to queue or start.
     */
    public void enqueue(DownloadListenerAdapter listener) {
        DownloadImpl.getInstance(context).enqueue(this, listener);
    }
}
