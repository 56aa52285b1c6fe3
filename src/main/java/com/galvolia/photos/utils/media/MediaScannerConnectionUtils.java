/*
 * Asks the system media scanner to index the given files so they appear to media queries. The File
 * and List overloads pass each entry on to the varargs String overload, which sends the paths with
 * no MIME types and no completion callback.
 */
package com.galvolia.photos.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * 多媒体扫描连接工具类
 * </pre>
 */
public class MediaScannerConnectionUtils{
    /**
     * 扫描本地指定路径下的多媒体文件
     */
    public static void refresh(Context context,String... paths){
        //可以同时扫描多个路径
        MediaScannerConnection.scanFile(context.getApplicationContext(),paths,null,null);
    }

    /**
     * 扫描本地指定路径下的多媒体文件
     */
    public static void refresh(Context context,File... files){
        //逐个扫描每个文件
        for (File file : files){
            // Each file becomes its own scan request, identified by its absolute path.
            refresh(context, file.getAbsolutePath());
        }
    }

    /**
     * 扫描本地指定路径下的多媒体文件
     */
    public static void refresh(Context context, List<String> paths){
        //逐个扫描每个路径
        for (String path : paths){
            refresh(context, path);
        }
    }
}
