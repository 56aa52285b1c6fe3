package com.galvolia.photos.utils.uri;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content Uris for the album's files, served by PictureFileProvider.
 */
public class UriUtils {
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
