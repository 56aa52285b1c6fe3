package com.galvolia.common.component.storage.filestore;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.galvolia.common.utils.AndroidQFileUtils;

import java.io.File;

/**
 * Copies a file of the app into the phone's album, so the gallery shows it.
 */
public class MediaFileExt {

    /**
     * @param relativePath the album folder, or null for Pictures
     * @return whether the album holds the copy
     */
    public static boolean copyToAlbum(File file, Context context, String fileName, String relativePath) {
        // Written through the images collection, so an image type belongs here; fileName names the
        // copy, not the source file.
        return AndroidQFileUtils.copyPrivateToPublic(file.getAbsolutePath(), fileName,
                relativePath != null ? relativePath : Environment.DIRECTORY_PICTURES,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
