/*
 * Handles WebView downloads by queueing them with the system DownloadManager, and reports finished
 * downloads through an abstract receiver. onDownloadStart checks storage permission first; without
 * it, it asks for permission and, once granted, calls itself again with the same arguments. With
 * permission, it accepts only URLs starting with "http" in any case, builds a Wi-Fi-only request,
 * picks a file name and enqueues the file into the public Downloads directory. The name comes from
 * URLUtil.guessFileName, falling back to parsing Content-Disposition, where baseName strips any
 * directory part. DownloadCompleteReceiver subclasses are registered on the application context
 * and get the MIME type and URI of completed downloads.
 */
package com.lb.webcore.custom;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.easy.permissions.EasyPermissions;
import com.easy.permissions.OnPermissionCallback;
import com.easy.permissions.PermissionHelper;
import com.ef.webcore.R;
import com.blankj.utilcode.util.ActivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemWebDownloadListener implements DownloadListener {
    private static final String TAG = "SysWebDownloadListener";
    private Context mContext;
    private String downloadDir;


    public SystemWebDownloadListener(Context context) {

        mContext = context;
        this.downloadDir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * set where the downloaded file will be placed
     */
    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {

        // Permission is checked on every call, including the re-entry from the permission
        // callback, so a grant leads straight into this branch.
        if (EasyPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A null or empty URL is dropped silently, without a toast.
            if(TextUtils.isEmpty(url)) return;
            if (!url.toLowerCase().startsWith("http")) {
                Toast.makeText(mContext, R.string.agentweb_illegal_download_url,Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(mContext, R.string.agentweb_coming_soon_download , Toast.LENGTH_LONG).show();
            // The settings below allow the download only over Wi-Fi and never on a metered
            // connection, so on mobile data it waits rather than running.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // allow mediascanner
            request.allowScanningByMediaScanner();
            // notify download finish
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // not over metered networks
            request.setAllowedOverMetered(false);
            // show in downloads
            request.setVisibleInDownloadsUi(true);
            //allow roaming
            request.setAllowedOverRoaming(true);
            //allow Network_wifi
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            String fileName = URLUtil.guessFileName(url,contentDisposition,mimetype);
            // guessFileName falls back to ".bin" when the name cannot be determined, so the header
            // is parsed directly. If that parse also fails, the guessed name stays.
            if (fileName.endsWith(".bin")){
                String dispositionName = getFileNameByContentDisposition(contentDisposition);
                // An empty result (no header, no match or a decode error) keeps the guessed ".bin"
                // name.
                fileName = TextUtils.isEmpty(dispositionName) ? fileName : dispositionName;
            }
            Log.d(TAG, "下载的文件名:" + fileName);
            // Only a name taken from the header parser has passed through baseName before being
            // used as the destination.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // The id returned by enqueue is the value the completion broadcast carries as
            // EXTRA_DOWNLOAD_ID; here it is only logged.
            final DownloadManager downloadManager = (DownloadManager) mContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // get id after enqueue
            long id = downloadManager.enqueue(request);
            Log.d(TAG, "downloadId:" + id);
        } else {
            // The top activity hosts the permission request. Only onGranted is overridden, so a
            // refusal leads to no further action here.
            PermissionHelper.requestStoragePermission(ActivityUtils.getTopActivity(), new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    // Re-entering onDownloadStart repeats the permission check, then continues
                    // with the original URL and headers.
                    SystemWebDownloadListener.this.onDownloadStart(url, userAgent, contentDisposition,mimetype,contentLength);
                }
            });
        }

    }

    /**
     * Matches the filename*=charset'lang'encoded form. Group 1 captures the charset and group 2
     * the percent-encoded name.
     */
    private static Pattern DISPOSITION_PATTERN = Pattern.compile(
            "attachment;\\s*filename\\*\\s*=\\s*\"*([^\"]*)'\\S*'([^\"]*)\"*");

    /**
     * 通过Content-Disposition获取文件名
     */
    String getFileNameByContentDisposition( String contentDisposition) {
        // The empty string is the "no name found" result, which the caller tests with
        // TextUtils.isEmpty.
        String fileName = "";
        if (TextUtils.isEmpty(contentDisposition)){
            return fileName;
        }
        try {
            //获取文件名
            // Let's check the standard file name based on RFC 5987.
            Matcher m = DISPOSITION_PATTERN.matcher(contentDisposition);
            // For attachment; filename*=UTF-8''a%20b.pdf, group 1 is UTF-8 and group 2 is
            // a%20b.pdf, which decodes to "a b.pdf".
            if (m.find()) {
                String charSet = m.group(1);
                // An unknown charset or a malformed % escape throws and is caught below. The
                // method then returns the empty name without trying the plain filename pattern.
                return baseName(URLDecoder.decode(m.group(2), charSet));
            }
            // If unable to find, then check this.
            m = CONTENT_DISPOSITION_WITHOUT_ASTERISK_PATTERN.matcher(contentDisposition);
            // For filename="report.pdf", group 1 is report.pdf, because the capture stops at a
            // double quote or a newline.
            if (m.find() ) {
                String matchedFilename = m.group(1);
                // An unquoted value runs to the end of the header. For example, filename=a.txt;
                // size=10 captures "a.txt; size=10", and the split cuts it to "a.txt". Single
                // quotes are removed only on this path.
                if (matchedFilename.contains(";")) {
                    //包含;号，截取
                    matchedFilename = matchedFilename.split(";")[0];
                    if (matchedFilename.contains("'")) {
                        matchedFilename = matchedFilename.replace("'", "");
                    }
                }
                return baseName(matchedFilename);
            }
        } catch (IllegalStateException | IllegalArgumentException | UnsupportedEncodingException ignored) {
        }
        // Also reached when neither pattern matches, for example with an inline disposition, since
        // both patterns need the "attachment;" prefix.
        return fileName;
    }

    /**
     * 去掉文件名中的目录部分
     */
    private static String baseName(String name) {
        // Null maps to empty, so callers see the same "no name" result.
        if (name == null) {
            return "";
        }
        // Both separators are checked, and with neither present idx is -1 and the whole name is
        // kept. For "../x/y.pdf", idx is 4 and the base is "y.pdf".
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        // "." and ".." name directories rather than files, so they become empty. A trailing
        // separator also yields an empty base.
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Plain filename= form. Any quotes around the value are left outside the captured group.
     */
    private static final Pattern CONTENT_DISPOSITION_WITHOUT_ASTERISK_PATTERN = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*\"*([^\"\\n]*)\"*");



    /**
    * Receives download completion broadcasts.
    */
    public abstract static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * register broadcast
         */
        public void register(Context context) {
            // Registration uses the application context, so the receiver keeps receiving until
            // unRegister is called, independent of any activity.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.getApplicationContext().registerReceiver(this, intentFilter);
        }

        public void unRegister(Context context) {
            // Needs a preceding register call; unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            context.getApplicationContext().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is the fallback when the broadcast carries no download id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
                Log.d(TAG, "getMimeTypeForDownloadedFile:" + mimeType);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*";
                }
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                // A null URI means the download did not complete successfully or the id is
                // unknown. In that case neither the toast nor the callback runs.
                if (uri == null) {
                    Log.e(TAG, "文件下载失败，uri为null，downloadId=" + downloadId);
                    return;
                }
                Toast.makeText(context, R.string.agentweb_file_download_complete,Toast.LENGTH_SHORT).show();
                // Runs on the main thread as part of onReceive, after the completion toast.
                onWebFileDownloadComplete(mimeType, uri);
            }
        }

        /**
         * execute the broadcast
         */
        public abstract void onWebFileDownloadComplete(String mimeType, Uri uri);
    }
}
