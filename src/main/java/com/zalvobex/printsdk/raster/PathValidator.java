package com.zalvobex.printsdk.raster;

import android.text.TextUtils;

import java.io.File;

/**
 * Whether a path names a readable file.
 */
public class PathValidator {

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).canRead();
    }
}
