/*
 * Opens a file path in another app: the extension gives a MIME type, the file becomes a URI that
 * the app may read, and a toast shows in place of the launch when no app can view the file.
 */
package com.galvolia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * Opens a local file in whichever app shows its type.
 */
public class FileIntentUtils {

    public static void openFileByPath(Context context, String path) {
        File file = new File(path);
        // Lowercased, so "PDF" and "pdf" look up the same type.
        String extension = FileUtils.getFileExtension(path).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UriUtils.file2Uri(file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showShort("没有可以打开此文件的应用");
            return;
        }
        context.startActivity(intent);
    }
}
