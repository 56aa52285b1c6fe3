/*
 * Handles four web-page bridge calls, chosen by handler name: file preview, file download, single
 * image save and batch image save. Each call carries a JSON payload whose "url" field must be
 * non-empty. Preview hands remote or local documents to DocsPreviewUtils, and download runs
 * through DownloadImpl behind a loading dialog. Both image saves first request storage-write
 * permission and then fetch the images. Results go back to the page through the CallBackFunction,
 * wrapped as successResponse or errorResponse. The shared INSTANCE keeps the parsed batch list in
 * a field between parsing and the permission callback, so a later non-empty batch request replaces
 * it.
 */
package com.lb.webcore.handler;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easy.permissions.EasyPermissionInterceptor;
import com.easy.permissions.EasyPermissions;
import com.easy.permissions.OnPermissionCallback;
import com.ef.webcore.R;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebConstant;
import com.galvolia.common.component.storage.filestore.MediaFileExt;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.http.download.DownloadException;
import com.galvolia.http.download.DownloadImpl;
import com.galvolia.http.download.DownloadListenerAdapter;
import com.galvolia.http.download.Extra;
import com.galvolia.preview.DocsPreviewUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileBridgeHandler extends BridgeHandler {
    /**
     * The constructor is private, so every caller shares this one object and its fields.
     */
    public static FileBridgeHandler INSTANCE = new FileBridgeHandler();
    private int forSize = 0;
    /**
     * Holds the batch list read from the "url" array so the permission callback can reach it. It
     * is assigned only when that array is non-empty, so an empty or missing array leaves whatever
     * an earlier call stored.
     */
    private List<SaveImageMoreBean> saveImageMoreBeans;

    private FileBridgeHandler() {
    }

    /**
     * Returns false only when "url" is empty. Every other path returns true, including after a
     * caught error. A handler name that matches none of the four branches sends no reply.
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // For the batch call this key holds an array, which fastjson's getString returns as
            // its JSON text, so the emptiness check passes whenever the field is present.
            String url = jsonObject.getString("url");
            if (StringUtils.isEmpty(url)) {
                function.onCallBack(errorResponse("url不能为空"));
                return false;
            }
            if (handlerName.equals(WebConstant.HANDLER_FILE_PREVIEW)) {
                // The prefix test matches both http and https addresses. Anything else is treated
                // as a local file path.
                if (url.startsWith("http")) {
                    DocsPreviewUtils.previewUrlFile(context, url, getFileNameByUrl(url));
                } else {
                    DocsPreviewUtils.previewLocalFile(context, url);
                }
                // Success is reported as soon as the preview call returns, not when the user
                // closes the preview.
                function.onCallBack(successResponse(""));
            } else if (handlerName.equals(WebConstant.HANDLER_FILE_DOWNLOAD)) {
                // getBoolean returns a Boolean, so a missing "isAutoOpen" fails on unboxing. The
                // catch below then turns that failure into an error response.
                boolean isAutoOpen = jsonObject.getBoolean("isAutoOpen");
                download(context, url, isAutoOpen, function);
            } else if (handlerName.equals(WebConstant.HANDLER_SAVE_IMAGE)) {
                EasyPermissions
                        .with(context)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .interceptor(new EasyPermissionInterceptor())
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissionList, boolean allGranted) {
                                // The callback shown here does nothing unless every requested
                                // permission was granted.
                                if (allGranted) {
                                    // Strips any directory part from the page-supplied name, so
                                    // "a/b/cat.png" becomes "cat.png". An empty name, ".", or ".."
                                    // yields null, and the URL's own file name is used instead.
                                    String fileName = baseFileName(jsonObject.getString("fileName"));
                                    if (!StringUtils.isEmpty(fileName)) {
                                        saveImageToAlbum(context, url, fileName, function);
                                    } else {
                                        saveImageToAlbum(context, url, FileUtils.getFileName(url), function);
                                    }
                                }
                            }
                        });
            } else if (handlerName.equals(WebConstant.HANDLER_SAVE_MORE_IMAGE)) {
                JSONArray urls = jsonObject.getJSONArray("url");
                if (!(urls == null || urls.isEmpty())){
                    saveImageMoreBeans = urls.toJavaList(SaveImageMoreBean.class);
                }
                EasyPermissions
                        .with(context)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .interceptor(new EasyPermissionInterceptor())
                        .request(((permissionList, allGranted) -> {
                            if (allGranted) {
                                if (saveImageMoreBeans != null) {
                                    // Reaches here with a null list when no call so far has
                                    // supplied a non-empty array.
                                    saveImageMore(context,saveImageMoreBeans,function);
                                } else {
                                    function.onCallBack(errorResponse("参数错误"));
                                }
                            }
                        }));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            function.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        return true;
    }

    /**
     * Starts one parallel download per bean. Every listener shares the two result lists, and when
     * successes plus counted failures equal the starting size, a single summary is sent. Example:
     * with 3 URLs, 2 successes and 1 DownloadException give total 3, success 2, fail 1, plus the
     * external-first files path.
     */
    private void saveImageMore(Context context,List<SaveImageMoreBean> saveImageMoreBeans,CallBackFunction function) {
        int size = saveImageMoreBeans.size();
        GlobalLoadingDialog.show("正在保存,总计:" + size);
        List<String> errors = new ArrayList<>();
        List<String> savedUrls = new ArrayList<>();
        for (int i = 0; i < saveImageMoreBeans.size(); i++) {
                    forSize = i + 1;
                    SaveImageMoreBean bean = saveImageMoreBeans.get(i);
                    DownloadImpl.getInstance(context)
                            .url(bean.getSaveMoreImg())
                            .setEnableIndicator(false)
                            .setParallelDownload(true)
                            .enqueue(new DownloadListenerAdapter() {

                                @Override
                                public void onProgress(String url, long downloaded, long length, long usedTime) {
                                    super.onProgress(url, downloaded, length, usedTime);

                                }

                                @Override
                                public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                                    if (throwable == null) {
                                        savedUrls.add(url);
                                        if ((savedUrls.size() + errors.size()) == size) {
                                            // The dialog stays up until the last success completes
                                            // the count.
                                            function.onCallBack(successResponse("下载总计：" + size + ",成功：" + savedUrls.size() + ",失败：" + errors.size() + ",路径：" + PathUtils.getFilesPathExternalFirst()));
                                            GlobalLoadingDialog.dismiss();
                                        }
                                    } else {
                                        // Only failures of type DownloadException are added to the
                                        // failure count.
                                        if (throwable instanceof DownloadException) {
                                            DownloadException e = (DownloadException) throwable;
                                            errors.add(e.getMessage());
                                            // Dismisses the dialog at the first counted failure,
                                            // whether or not other downloads are still running.
                                            GlobalLoadingDialog.dismiss();
                                            if ((savedUrls.size() + errors.size()) == size) {
                                                function.onCallBack(successResponse("下载总计：" + size + ",成功：" + savedUrls.size() + ",失败：" + errors.size() + ",路径：" + PathUtils.getFilesPathExternalFirst()));
                                            }
                                        }
                                    }
                                    return super.onResult(throwable, path, url, extra);
                                }
                            });
        }
    }
    /**
     * Downloads one image into the app's external download directory under fileName, then copies
     * that file into the album under the same name. On success the reply data is empty; on failure
     * it is the library's message.
     */
    private void saveImageToAlbum(Context context, String url, String fileName, CallBackFunction function) {
        GlobalLoadingDialog.show(context.getString(R.string.common_text_issaveing));
        SimpleRequestManager.getInstance().downLoadFile("saveImage", url, fileName, PathUtils.getExternalAppDownloadPath(), new SimpleRequestManager.ReqProgressCallBack<File>() {
            @Override
            public void onReqSuccess(File result) {
                GlobalLoadingDialog.dismiss();
                MediaFileExt.copyToAlbum(result, context, fileName, null);
                function.onCallBack(successResponse(""));
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onReqFailedWithError(int code, Throwable error, String msg) {
                GlobalLoadingDialog.dismiss();
                function.onCallBack(errorResponse(msg));
            }
        });
    }

    /**
     * The loading dialog stays up until onResult. On success the reply is the local path of the
     * downloaded file; on failure it is an empty error. The start, progress and status overrides
     * only delegate to the adapter.
     */
    private void download(Context context, String url, boolean isAutoOpen, CallBackFunction function) {
        GlobalLoadingDialog.show(context.getString(R.string.common_text_downloading));
        DownloadImpl.getInstance(context)
                .url(url)
                .setAutoOpen(isAutoOpen)
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                    }


                    @Override
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);

                    }

                    @Override
                    public void onDownloadStatusChanged(Extra extra, int status) {
                        super.onDownloadStatusChanged(extra, status);
                    }

                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        GlobalLoadingDialog.dismiss();
                        if (throwable == null) {
                            function.onCallBack(successResponse(path.getPath()));
                        } else {
                            function.onCallBack(errorResponse(""));
                        }
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }

    private static String baseFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        // File.getName keeps only the last path segment, which drops any directory names.
        String name = new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Returns the text after the last "/", or null when the URL has no slash. A URL ending in "/"
     * gives an empty string.
     */
    public String getFileNameByUrl(String url) {
        String fileName = null;
        int i = url.lastIndexOf("/");
        int length = url.length();
        if (i == -1) {
            // 没有"/"
        } else if (length == -1) {
            // 长度无效
        } else {
            fileName = url.substring(i + 1, length);
        }
        return fileName;
    }
    /**
     * One element of the batch "url" array. fastjson fills saveMoreImg from each object's
     * "saveMoreImg" key through the setter.
     */
    public static class SaveImageMoreBean implements Serializable {

        private String saveMoreImg;

        public void setSaveMoreImg(String saveMoreImg) {
            this.saveMoreImg = saveMoreImg;
        }

        public String getSaveMoreImg() {
            return saveMoreImg;
        }

        @Override
        public String toString() {
            return "SaveImageMoreBean{" +
                    "saveMoreImg='" + saveMoreImg + '\'' +
                    '}';
        }
    }
}
