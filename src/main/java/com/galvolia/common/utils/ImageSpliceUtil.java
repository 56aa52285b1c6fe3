/*
 * Combines two bitmaps into a new ARGB_8888 bitmap and asks the media store to index or forget
 * image files. One merge draws one image over the whole area of the other. The other two place the
 * images side by side or one above the other, after scaling one image so the shared edge matches.
 * The merge methods never draw onto their inputs: they return a copy or a newly created bitmap,
 * and they return null when either input is null or recycled. galleryAddPic and deletePic take
 * only a path and reach the system through the application context from Utils.getApp().
 */
package com.galvolia.common.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

public class ImageSpliceUtil {

    private final static String TAG = "ImageSpliceUtil";

    /**
     * 在backBitmap上面绘制frontBitmap,前者会被覆盖
     * @param backBitmap  背景图
     * @param frontBitmap 盖在上方的图片
     * @return 合并后的图片
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
            return null;
        }
        // A canvas needs a mutable bitmap. Copying into a mutable ARGB_8888 bitmap lets the canvas
        // draw while backBitmap itself is left unchanged.
        Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        // frontRect covers the whole front image and baseRect the whole back image, so the front
        // is stretched to the back's size. For example, a 100x50 front over a 200x200 back fills
        // all 200x200 and loses its aspect ratio.
        canvas.drawBitmap(frontBitmap, frontRect, baseRect, null);
        return bitmap;
    }

    /**
     * @param backBitmap  左侧图片
     * @param frontBitmap 拼接在右侧的图片
     * @param retainSmall backBitmap或frontBitmap哪个高度小就缩放哪个的尺寸,两个图片高度一致
     * @return 合并后的图片
     */
    public static Bitmap mergeBitmap_LR(Bitmap backBitmap, Bitmap frontBitmap, boolean retainSmall) {
        if (backBitmap == null || backBitmap.isRecycled()
                ||frontBitmap == null || frontBitmap.isRecycled() ){
            return null;
        }
        // With retainSmall true the larger height wins and the shorter image is scaled up. With
        // false the smaller height wins and the taller image is scaled down. Example: heights 400
        // and 300 with false give baseHeight 300.
        int baseHeight = retainSmall ? (backBitmap.getHeight() > frontBitmap.getHeight() ? backBitmap.getHeight() : frontBitmap.getHeight())
                : (backBitmap.getHeight() < frontBitmap.getHeight() ? backBitmap.getHeight() : frontBitmap.getHeight());
        // baseHeight is taken from one of the two images, so at most one of them differs from it
        // and an else-if is enough. The new width keeps the aspect ratio and is truncated: an
        // 800x400 image scaled to height 300 gets width 800/400*300 = 600.
        if (backBitmap.getHeight() != baseHeight) {
            int targetWidth = (int) (1.0f * backBitmap.getWidth() / backBitmap.getHeight() * baseHeight);
            backBitmap = Bitmap.createScaledBitmap(backBitmap, targetWidth, baseHeight, false);
        } else if (frontBitmap.getHeight() != baseHeight) {
            int targetWidth = (int) (1.0f * frontBitmap.getWidth() / frontBitmap.getHeight() * baseHeight);
            frontBitmap = Bitmap.createScaledBitmap(frontBitmap, targetWidth, baseHeight, false);
        }

        int totalWidth = backBitmap.getWidth() + frontBitmap.getWidth();
        Bitmap outBitmap = Bitmap.createBitmap(totalWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        // The front image is placed right after the back image's width and spans to totalWidth at
        // full height.
        Rect drawRect = new Rect(backBitmap.getWidth(), 0, totalWidth, baseHeight);
        // The source and destination rects are the same, so the back image is drawn 1:1 at the
        // origin.
        canvas.drawBitmap(backBitmap, baseRect, baseRect, null);
        canvas.drawBitmap(frontBitmap, frontRect, drawRect, null);
        return outBitmap;
    }

    /**
     * @param backBitmap  上方图片
     * @param frontBitmap 拼接在下方的图片
     * @param retainSmall 为true时以高度较大的图片宽度为准,否则以高度较小的图片宽度为准,缩放另一张使两个图片宽度一致
     * @return 合并后的图片
     */
    public static Bitmap mergeBitmap_TB(Bitmap backBitmap, Bitmap frontBitmap, boolean retainSmall) {
        if (backBitmap == null || backBitmap.isRecycled()
                ||frontBitmap == null || frontBitmap.isRecycled() ){
            return null;
        }
        // baseWidth comes from the image chosen by comparing heights, not widths. With retainSmall
        // true it is the taller image's width, with false the shorter image's width, and with
        // equal heights it is always the front image's width. Example: back 600x200, front
        // 300x500, false: the back is shorter, so baseWidth is 600 and the front is scaled to 600
        // x (500/300*600) = 1000.
        int baseWidth = retainSmall ? (backBitmap.getHeight() > frontBitmap.getHeight() ? backBitmap.getWidth() : frontBitmap.getWidth())
                : (backBitmap.getHeight() < frontBitmap.getHeight() ? backBitmap.getWidth() : frontBitmap.getWidth());
        if (backBitmap.getWidth() != baseWidth) {
            int targetHeight = (int) (1.0f * backBitmap.getHeight() / backBitmap.getWidth() * baseWidth);
            backBitmap = Bitmap.createScaledBitmap(backBitmap, baseWidth, targetHeight, false);
        } else if (frontBitmap.getWidth() != baseWidth) {
            int targetHeight = (int) (1.0f * frontBitmap.getHeight() / frontBitmap.getWidth() * baseWidth);
            frontBitmap = Bitmap.createScaledBitmap(frontBitmap, baseWidth, targetHeight, false);
        }

        int totalHeight = backBitmap.getHeight() + frontBitmap.getHeight();
        Bitmap outBitmap = Bitmap.createBitmap(baseWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        // The front image is placed under the back image, from the back's height down to
        // totalHeight.
        Rect drawRect = new Rect(0, backBitmap.getHeight(), baseWidth, totalHeight);
        canvas.drawBitmap(backBitmap, baseRect, baseRect, null);
        canvas.drawBitmap(frontBitmap, frontRect, drawRect, null);
        return outBitmap;
    }


    /**
     * 将图片添加到相册
     *
     * @param path 图片路径
     */
    public static void galleryAddPic(String path) {
        // When MimeTypeMap finds no extension in the path, FileUtils reads it from the file name
        // instead. mimeType can still be null if the extension is unknown.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension)) {
            extension = FileUtils.getFileExtension(path);
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Two indexing requests are made for the same path: MediaScannerConnection with the mime
        // type, then an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast carrying a file Uri.
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{path}, new String[]{mimeType}, null);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        Utils.getApp().sendBroadcast(mediaScanIntent);
    }

    /**
     * 从媒体库中删除指定路径的图片记录
     *
     * @param path 图片路径
     */
    public static void deletePic(String path) {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Removes only the MediaStore image rows whose DATA column equals path exactly. A null
            // or empty path does nothing.
            Utils.getApp().getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        }
    }
}
