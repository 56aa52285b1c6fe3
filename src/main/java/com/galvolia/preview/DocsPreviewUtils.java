/*
 * Opens local or remote files for viewing. It tries the embedded TBS engine first, then falls back
 * to a PDF viewer activity or to another installed app. Local paths go through previewLocalFile.
 * Remote ones go through previewUrlFile, which downloads the file when TBS cannot show it by URL
 * and shows a loading dialog until the download ends. Extension checks in isDocument, isVideo and
 * isPdf choose the branch, and supportTbs, read from shared preferences, gates every TBS attempt.
 */
package com.galvolia.preview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.galvolia.common.utils.FileIntentUtils;
import com.galvolia.common.utils.ResStringUtil;
import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.preview.pdf.PdfPriviewActivity;
import com.galvolia.preview.tbs.FileDisplayActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;

/**
 * <pre>
 * 描述：文档预览工具类
 * </pre>
 */
public class DocsPreviewUtils {

    public static boolean supportTbs(){
        // Only an explicitly stored "false" disables TBS. A missing key defaults to an empty
        // string, so an absent value counts as loaded.
        boolean isSuccess = !SPUtils.getInstance().getString("tbsLoadResult","").equals("false");
        if (!isSuccess){
            LogUtils.w("tbs内核没有加载成功");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 优先使用tbs预览，不支持则尝试调用原生的pdf预览组件,否则交给第三方应用打开
     */
    public static void previewLocalFile(Context context, String filePath){
        if (previewLocalFileByTbs(context, filePath)){ // tbs预览成功
            // ok
        } else { // tbs不能预览则尝试原生预览
            // The PDF activity is used only when the PDFView class can be loaded. Otherwise, and
            // for every non-PDF file, the file is handed to an external app.
            if (isPdf(filePath) && pdfViewComponentExist()){
                PdfPriviewActivity.start(context, FileUtils.getFileName(filePath), "file", filePath, 0);
            } else { // 使用第三方app打开文件
                FileIntentUtils.openFileByPath(context, filePath);
            }
        }
    }

    private static boolean previewLocalFileByTbs(Context context, String filePath){
        try {
            if (!supportTbs()) return false;
            // Without an extension no branch can classify the file, so TBS is skipped.
            if (TextUtils.isEmpty(FileUtils.getFileExtension(filePath))) {
                return false;
            }

            if (isDocument(filePath)) {
                FileDisplayActivity.show(context, filePath);
                return true;
            } else if (isVideo(filePath)){ // 播放本地的视频
                if (TbsVideo.canUseTbsPlayer(context)) {
                    Bundle bundle = new Bundle();
                    // Screen-mode value passed to the TBS player; the existing comment marks it as
                    // full screen.
                    bundle.putString("screenMode", "101"); // 全屏
                    TbsVideo.openVideo(context, filePath, bundle);
                    return true;
                }
            } else {
                // Other file types reach the file reader only when the package checked by
                // installedQQBrowser is installed, and only result codes 1 or 2 count as opened.
                if (installedQQBrowser(context)) {
                    int result = QbSdk.openFileReader(context, filePath, null,null);
                    return result == 1 || result == 2;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            // Any exception is logged and treated as failure, so the caller falls back.
            e.printStackTrace();
        }
        return false;
    }

    public static void previewUrlFile(Context mContext, String url, String fileName){
        // When TBS can show the URL directly, no download happens.
        if (previewUrlFileByTbs(mContext, url, fileName)){
            // 使用tbs预览成功
        } else {
            // The loading dialog stays up until a callback dismisses it. The file is saved under
            // the app's external download directory with the given name, and the request is tagged
            // "previewDownLoad".
            GlobalLoadingDialog.show(ResStringUtil.getString(R.string.common_text_downloading));
            // 下载网络文件
            SimpleRequestManager.getInstance().downLoadFile("previewDownLoad", url, fileName, PathUtils.getExternalAppDownloadPath(), new SimpleRequestManager.ReqProgressCallBack<File>() {
                @Override
                public void onReqSuccess(File result) {
                    // The activity may have closed during the download, and in that case nothing
                    // is opened.
                    if(!ActivityUtils.isActivityAlive(mContext)){
                        return;
                    }
                    GlobalLoadingDialog.dismiss();
                    try{
                        // Same fallback as for local files: the PDF activity if available,
                        // otherwise an external app.
                        if (isPdf(result.getAbsolutePath()) && pdfViewComponentExist()){
                            PdfPriviewActivity.start(mContext, fileName, "file", result.getAbsolutePath(), 0);
                        } else {
                            FileIntentUtils.openFileByPath(mContext, result.getAbsolutePath());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailedWithError(int code, Throwable error, String msg) {
                    if(!ActivityUtils.isActivityAlive(mContext)){
                        return;
                    }
                    GlobalLoadingDialog.dismiss();
                    // A failed download only shows a short toast and is not retried.
                    ToastUtils.showShort(R.string.common_text_file_down_fail);
                }

                // Download progress is ignored.
                @Override
                public void onProgress(long currentBytes, long totalBytes) {

                }
            });
        }
    }

    private static boolean previewUrlFileByTbs(Context context, String url, String fileName){
        try {
            if (!supportTbs()) return false;
            // Classification uses fileName rather than the URL, so a URL without an extension
            // still works when the name has one. Any type other than a document or a video returns
            // false and is downloaded instead.
            if (isDocument(fileName)) {
                FileDisplayActivity.show(context, url, fileName);
                return true;
            } else if (isVideo(fileName)){
                if (TbsVideo.canUseTbsPlayer(context)) {
                    // Unlike the local branch, no screen-mode bundle is passed here.
                    TbsVideo.openVideo(context, url);
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isVideo(String filePath) {
        String ext = FileUtils.getFileExtension(filePath);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        // Six video extensions are compared case-insensitively, so "clip.MP4" matches.
        if ("mp4".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext) || "rmvb".equalsIgnoreCase(ext)
                || "3gp".equalsIgnoreCase(ext) || "mpg".equalsIgnoreCase(ext) || "mpeg".equalsIgnoreCase(ext)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断是否是文档
     * @param filePath 文件路径或文件名
     */
    public static boolean isDocument(String filePath) {
        String extension = FileUtils.getFileExtension(filePath);
        if(TextUtils.isEmpty(extension)){
            return false;
        }
        // Nine document extensions. "pdf" is among them, so with TBS available a PDF goes to the
        // TBS document viewer before the dedicated PDF activity is considered.
        if (extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("txt")
                || extension.equalsIgnoreCase("epub") || extension.equalsIgnoreCase("docx")
                || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("xls")
                || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("ppt")
                || extension.equalsIgnoreCase("pptx") ) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean installedQQBrowser(Context context){
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra package details. A missing package throws
            // NameNotFoundException, which leaves packageInfo null and yields false.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mtt",0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return !(packageInfo == null);
    }

    public static boolean isPdf(String filePath){
        String ext = FileUtils.getFileExtension(filePath);
        if (TextUtils.isEmpty(ext)){
            return false;
        }
        // The comparison is case-insensitive, so "A.PDF" counts as a PDF.
        return "pdf".equalsIgnoreCase(ext);
    }

    /**
     * 判断是否集成了PDFView组件
     */
    private static boolean pdfViewComponentExist(){
        try{
            // Reflection only checks whether the PDFView class can be loaded, which detects
            // whether the optional PDF viewer library is bundled.
            Class.forName("com.github.barteksc.pdfviewer.PDFView");
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.w("未集成com.github.barteksc.pdfviewer.PDFView组件");
            return false;
        }
    }
}
