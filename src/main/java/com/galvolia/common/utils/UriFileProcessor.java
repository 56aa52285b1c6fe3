/*
 * Builds a UriFileBean from a URI in three steps. A file-scheme URI gives name, size and path from
 * the file itself; any other URI gives them from the content resolver's first row. The MIME type
 * comes from the resolver or, failing that, from the path's extension, and it picks the bean's
 * type. Last, a URI that still has no path gets a private copy, and the copy's path is stored.
 */
package com.galvolia.common.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Reads what the system knows of a file URI: its real path (or a copy's), name, size and type.
 */
public class UriFileProcessor {

    /**
     * Never null; fields the system does not know stay empty.
     */
    public static UriFileBean getUriFileBeanByUri(Uri uri) {
        UriFileBean bean = new UriFileBean();
        // A null URI gives an empty bean with no type set.
        if (uri == null) {
            return bean;
        }
        bean.setUri(uri);
        ContentResolver resolver = Utils.getApp().getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            bean.setFilePath(file.getAbsolutePath()).setDisplayName(file.getName()).setFileSize(file.length());
        } else {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int size = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // Each column is read only when the provider has it, so a missing column
                    // leaves that field as it was.
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (name >= 0) bean.setDisplayName(cursor.getString(name));
                    if (size >= 0) bean.setFileSize(cursor.getLong(size));
                    if (data >= 0) bean.setFilePath(cursor.getString(data));
                }
            } catch (Exception e) {
                // A failed query leaves name, size and path empty; the copy below then fills in
                // the path.
                e.printStackTrace();
            }
        }
        String mimeType = resolver.getType(uri);
        // Example: a resolver with no type for a path ending in .png falls back to the extension's
        // image/png.
        if (mimeType == null && bean.getFilePath() != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(bean.getFilePath()));
        }
        bean.setMimeType(mimeType);
        // Only the major type decides, so application/pdf and text/plain both become
        // TYPE_DOCUMENT.
        if (mimeType == null) {
            bean.setType(UriFileBean.TYPE_NONE);
        } else if (mimeType.startsWith("image/")) {
            bean.setType(UriFileBean.TYPE_IMAGE);
        } else if (mimeType.startsWith("audio/")) {
            bean.setType(UriFileBean.TYPE_AUDIO);
        } else if (mimeType.startsWith("video/")) {
            bean.setType(UriFileBean.TYPE_VIDEO);
        } else {
            bean.setType(UriFileBean.TYPE_DOCUMENT);
        }
        // A documents provider's URI has no path, so its content is copied into the app's folder.
        if (TextUtils.isEmpty(bean.getFilePath())) {
            bean.setFilePath(SelectFileProcessor.copyPublicFileToPrivate(uri, SelectFileProcessor.DIR_SELECT_FILE, bean.getFileName()));
        }
        return bean;
    }
}
