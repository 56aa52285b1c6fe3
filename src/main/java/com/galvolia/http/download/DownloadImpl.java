/*
 * Extra.enqueue hands each task to the single instance: parallel tasks start at once, while serial
 * ones run one at a time through the waiting queue and the serialRunning flag, each finished
 * serial download calling next. start names the file from the URL, reports start and status, and
 * turns SimpleRequestManager's progress, success and failure callbacks into the listener's calls.
 */
package com.galvolia.http.download;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ef.webcore.R;
import com.galvolia.common.utils.FileIntentUtils;
import com.galvolia.http.SimpleRequestManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The download queue: each task downloads its URL into the app's download folder through
 * SimpleRequestManager, one after another unless it runs in parallel, reports progress and result,
 * and opens the file when asked.
 */
public class DownloadImpl {
    /**
     * Created lazily under the class lock; it keeps the application context, so an activity passed
     * in is not held.
     */
    private static DownloadImpl instance;
    private final Context context;
    /**
     * Serial tasks waiting for the running one; serialRunning is true from the moment a serial
     * task starts until next finds this queue empty.
     */
    private final Deque<Runnable> waiting = new ArrayDeque<>();
    private boolean serialRunning;

    private DownloadImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadImpl(context);
        }
        return instance;
    }

    public Extra url(String url) {
        return new Extra(context, url);
    }

    /**
     * Example: three serial tasks enqueued together; the first starts, the other two wait here and
     * start in order as each one before them ends.
     */
    synchronized void enqueue(Extra extra, DownloadListenerAdapter listener) {
        if (extra.parallelDownload) {
            start(extra, listener, false);
        } else if (serialRunning) {
            waiting.add(() -> start(extra, listener, true));
        } else {
            serialRunning = true;
            start(extra, listener, true);
        }
    }

    private synchronized void next() {
        Runnable task = waiting.poll();
        // The flag stays true while a queued task takes over, and drops to false only when nothing
        // is left.
        serialRunning = task != null;
        if (task != null) {
            task.run();
        }
    }

    private void start(Extra extra, DownloadListenerAdapter listener, boolean serial) {
        if (extra.enableIndicator) {
            ToastUtils.showShort(R.string.agentweb_coming_soon_download);
        }
        // The name is guessed from the URL alone, without a content disposition or MIME type, e.g.
        // a URL ending in "/report.pdf" gives "report.pdf".
        String fileName = URLUtil.guessFileName(extra.url, null, null);
        long startTime = SystemClock.elapsedRealtime();
        // A length of -1 marks the size as unknown; user agent, content disposition and MIME type
        // are passed as null.
        listener.onStart(extra.url, null, null, null, -1, extra);
        listener.onDownloadStatusChanged(extra, Extra.STATUS_DOWNLOADING);
        SimpleRequestManager.getInstance().downLoadFile(extra.url, extra.url, fileName,
                PathUtils.getExternalAppDownloadPath(), new SimpleRequestManager.ReqProgressCallBack<File>() {
                    @Override
                    public void onProgress(long total, long current) {
                        listener.onProgress(extra.url, current, total, SystemClock.elapsedRealtime() - startTime);
                    }

                    @Override
                    public void onReqSuccess(File result) {
                        listener.onDownloadStatusChanged(extra, Extra.STATUS_SUCCESSFUL);
                        boolean handled = listener.onResult(null, Uri.fromFile(result), extra.url, extra);
                        // The file is opened only when the listener's onResult returns false.
                        if (extra.autoOpen && !handled) {
                            FileIntentUtils.openFileByPath(context, result.getAbsolutePath());
                        }
                        // Only serial downloads move the queue on; parallel ones never set
                        // serialRunning.
                        if (serial) {
                            next();
                        }
                    }

                    @Override
                    public void onReqFailedWithError(int errorCode, Throwable e, String msg) {
                        listener.onDownloadStatusChanged(extra, Extra.STATUS_ERROR);
                        listener.onResult(new DownloadException(errorCode, msg, e), null, extra.url, extra);
                        if (serial) {
                            next();
                        }
                    }
                });
    }
}
