package com.galvolia.common.utils;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * A content URI that other apps may read for a local file.
 */
public class FileUriUtil {

    public static Uri getUriForFilePath(Context context, String path) {
        return UriUtils.file2Uri(new File(path));
    }
}
