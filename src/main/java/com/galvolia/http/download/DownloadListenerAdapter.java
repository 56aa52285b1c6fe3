package com.galvolia.http.download;

import android.net.Uri;

/**
 * What a download tells its caller; each step does nothing unless overridden.
 */
public class DownloadListenerAdapter {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype,
                        long contentLength, Extra extra) {
    }

    /**
     * usedTime is milliseconds since the download started.
     */
    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    /**
     * status is one of Extra.STATUS_DOWNLOADING, STATUS_SUCCESSFUL or STATUS_ERROR.
     */
    public void onDownloadStatusChanged(Extra extra, int status) {
    }

    /**
     * @param throwable null when the file is saved at path
     * @return true when the caller has handled the file, so it is not opened automatically
     */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
