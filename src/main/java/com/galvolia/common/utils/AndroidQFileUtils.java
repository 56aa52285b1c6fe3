/*
 * Helpers for scoped-storage file access through the ContentResolver of the app from
 * Utils.getApp(). An absolute path is turned into a URI by getFileUri: first a MediaStore row
 * lookup on the DATA column, then a URI built from the File if no row matches. The open, existence
 * and delete helpers work on that URI. copyPrivateToPublic inserts a MediaStore entry and streams
 * a local file into it. The MIME and extension helpers map between file names, MIME types and URIs
 * through MimeTypeMap.
 */
package com.galvolia.common.utils;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件管理类
 */
public class AndroidQFileUtils {
    /**
     * Mode strings as ContentResolver open calls take them: r read-only, rw read-write, rwt
     * read-write with truncation, w write-only, wa write-append; inside this class only
     * MODE_READ_ONLY is used.
     */
    public static final String MODE_READ_ONLY = "r";
    public static final String MODE_RW = "rw";
    public static final String MODE_RWT = "rwt";
    public static final String MODE_WRITE_ONLY = "w";
    public static final String MODE_WRITE_APPEND = "wa";//append模式
    private static final String TAG = "AndroidQFileUtils";

    /**
     * 传入文件的绝对路径，判断文件在android q 是否存在
     *
     * @param fullPath
     * @return
     */
    public static AssetFileDescriptor getAssetFileDescriptor(String fullPath) {
        // getFileUri can return a URI even when the path has no MediaStore row, so a non-null URI
        // does not prove the file exists.
        Uri uri = getFileUri(fullPath);
        if (uri == null) {
            // 该文件不存在--或无读取权限
            Log.e(TAG, "未获取到文件uri-->" + fullPath);
            return null;
        }
        // The caller owns the returned descriptor and must close it.
        return getAssetFileDescriptor(uri);
    }

    /**
     * 传入文件的uri，判断文件在android q 是否存在
     *
     * @param uri
     * @return
     */
    public static AssetFileDescriptor getAssetFileDescriptor(Uri uri) {
        AssetFileDescriptor assetFileDescriptor = null;
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        try {
            // Any other exception from the open is not caught here and reaches the caller.
            assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            //当文件不存在时会抛此异常，事实上对于只读模式，一般很少见文件不存在时抛此异常，而是uri直接为null
            Log.e(TAG, uri+" ---isAndroidQFileExists-->FileNotFoundException" + e.getMessage());
        }
        if (assetFileDescriptor == null) {
            return null;
        }
        return assetFileDescriptor;
    }

    public static InputStream getInputStreamByUri(Uri uri){
        try {
            return Utils.getApp().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 传入文件的绝对路径，判断文件在android q 是否存在
     *
     * @param fullPath
     * @return
     */
    public static boolean isAndroidQFileExists(String fullPath) {
        AssetFileDescriptor assetFileDescriptor = null;
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        try {
            Uri uri = getFileUri(fullPath);
            // Existence is decided only by whether this open succeeds; any exception, including
            // one from the URI lookup, leaves the descriptor null and gives false.
            assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, MODE_READ_ONLY);
        } catch (Exception e) {
            //当文件不存在时会抛此异常，事实上对于只读模式，一般很少见文件不存在时抛此异常，而是uri直接为null
            Log.e(TAG, fullPath+" ---isAndroidQFileExists-->FileNotFoundException" + e.getMessage());
        } finally {
            //重要：--->必须关闭流，确保无残留资源被持有，
            close(assetFileDescriptor);
        }
        if (assetFileDescriptor == null) {
            return false;
        }
        return true;
    }

    /**
     * 获取文件uri
     *
     * @param filePath
     * @return
     */
    private static Uri getFileContentUriByResolver(String filePath) {
        //此方法可用于判定文件是否存在，文件存在拿到uri并进行其他操作，不存在拿到的是null
        Uri fileContent = null;
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        String selection = MediaStore.Files.FileColumns.DATA + "=? ";
        // Only the _ID column is asked for, and the filter is an exact match of the DATA column on
        // the full path.
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{BaseColumns._ID}, selection, new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is used; for example, row id 42 gives the external files
            // collection URI with /42 appended.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            fileContent = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return fileContent;
    }

    /**
     * 获取uri,若不存在则用fileprovider获取
     *
     * @param filePath
     * @return
     */
    public static Uri getFileUri(String filePath) {
        Uri uri = getFileContentUriByResolver(filePath);
        if (uri == null) {
            File file = new File(filePath);
            // Used when no MediaStore row matches the path, for example a file in app-private
            // storage.
            uri = UriUtils.file2Uri(file);
        }
        return uri;
    }

    private static void close(AssetFileDescriptor assetFileDescriptor) {
        if (assetFileDescriptor == null) {
            return;
        }
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     *
     * @param uri
     */
    public static void deleteUri(Uri uri) {
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        try {
            if (uri != null) {
                // A null URI is skipped without a call to the resolver.
                contentResolver.delete(uri, null, null);
            }
        } catch (RecoverableSecurityException e) {
            e.printStackTrace();
            // Only RecoverableSecurityException is caught; any other failure from delete reaches
            // the caller.
            Log.e(TAG, "删除失败，需要权限---");
        }
    }

    /**
     * android q 将文件从私有目录复制到公有目录
     *
     * @param srcFilePath  源头文件的绝对路径
     * @param fileName     文件名称
     * @param fileDir      自定义的目录名称
     * @param fileUri      文件的uri
     * @return
     */
    public static boolean copyPrivateToPublic(String srcFilePath, String fileName, String fileDir, Uri fileUri) {
        // Spaces are removed from anywhere in the name, not just its ends, so "my photo.jpg"
        // becomes "myphoto.jpg"; the MIME type is then taken from that name's extension.
        fileName = fileName.replaceAll(" ", "").trim();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(fileName));
        contentValues.put(MediaStore.Images.Media.TITLE, fileName);
        // RELATIVE_PATH is set only on Android Q and later, and only when a directory is given;
        // otherwise the insert uses the collection's default location.
        if (fileDir != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, fileDir);
        }
        ContentResolver contentResolver = Utils.getApp().getContentResolver();
        // fileUri is the MediaStore collection to insert into, not the source file; the new entry
        // is written only after the insert succeeds.
        Uri uri = contentResolver.insert(fileUri, contentValues);
        if (uri == null) {
            return false;
        }
        InputStream fileIn = null;
        OutputStream out = null;
        try {
            out = contentResolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            File file = new File(srcFilePath);
            // A missing source file removes the entry just inserted and returns false.
            if (!file.exists()) {
                contentResolver.delete(uri, null, null);
                return false;
            }
            fileIn = new FileInputStream(file);
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, so both streams are closed even when a return or an exception
            // leaves the try block.
            CloseUtils.closeIO(fileIn, out);
        }
        return true;
    }


    /**
     * 获取mimetype
     *
     * @param filepath
     * @return
     */
    public static String getMimeType(String filepath) {
        String ext = FileUtils.getFileExtension(filepath);
        // MimeTypeMap gives null when the extension has no mapping, so the caller may get null.
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        // "image/jpg" is answered with "jpg" here, before the MimeTypeMap lookup.
        if ("image/jpg".equals(mimeType)) {
            return "jpg";
        }
        return android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static String getExtensionFromMimeType(Uri uri) {
        String mimeType = Utils.getApp().getContentResolver().getType(uri);
        // Wildcard types from the resolver get fixed defaults, "jpg" for images and "mp4" for
        // videos, before the table lookup.
        if ("image/*".equals(mimeType)) {
            return "jpg";
        }
        if ("video/*".equals(mimeType)) {
            return "mp4";
        }
        return android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * mediauri转FileUri
     * @param mediaUri
     * @return
     */
    public static Uri mediaUri2FileUri(Uri mediaUri) {
        File file = UriUtils.uri2File(mediaUri);
        String filePath = file == null ? null : file.getPath();
        // A URI that cannot be resolved to a File, or one that resolves to an empty path, gives
        // null.
        if (StringUtils.isEmpty(filePath)) {
            return null;
        }
        return Uri.fromFile(new File(filePath));
    }

}
