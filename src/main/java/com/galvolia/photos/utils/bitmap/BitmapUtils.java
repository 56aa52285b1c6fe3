/*
 * Draws watermarks onto mutable copies of bitmaps, leaving the source untouched, and decodes image
 * files in full or at a power-of-two reduction. Text positions are drawText baselines, so vertical
 * coordinates include the text's height.
 */
package com.galvolia.photos.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.List;

/**
 * Watermarks drawn on copies of bitmaps, and decoding of image files.
 */
public class BitmapUtils {

    /**
     * Draws text on a copy of src at position "1" (left top), "3" (right top), "4" (left bottom),
     * "5" (right bottom) or "6" (centre).
     */
    public static Bitmap drawTextToBitmap(Context context, Bitmap src, String text, String position) {
        // The copy is mutable, which Canvas needs, and src stays unchanged.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Uses the larger of 16 sp and a twentieth of the width; a 1080-pixel-wide bitmap gets
        // 54-pixel text.
        paint.setTextSize(Math.max(ConvertUtils.sp2px(16), bitmap.getWidth() / 20f));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int margin = ConvertUtils.dp2px(8);
        int right = bitmap.getWidth() - bounds.width() - margin;
        int bottom = bitmap.getHeight() - margin;
        // The baseline sits one text height below the top margin, so the text's top is about one
        // margin from the edge.
        int top = margin + bounds.height();
        float x = margin;
        float y = top;
        // Any other value, including "1" and null, keeps the left-top place.
        if ("3".equals(position)) {
            x = right;
        } else if ("4".equals(position)) {
            y = bottom;
        } else if ("5".equals(position)) {
            x = right;
            y = bottom;
        } else if ("6".equals(position)) {
            x = (bitmap.getWidth() - bounds.width()) / 2f;
            // Adding half the text height to the middle puts the text's centre near the bitmap's
            // centre, since y is the baseline.
            y = (bitmap.getHeight() + bounds.height()) / 2f;
        }
        new Canvas(bitmap).drawText(text, x, y, paint);
        return bitmap;
    }

    /**
     * Repeats the lines over a copy of src, turned by -30 degrees, in the colour resource colorRes.
     */
    public static Bitmap addMultiLinesWatermark(Context context, Bitmap src, List<String> lines, int textSize, int colorRes) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setAlpha(128);
        paint.setTextSize(ConvertUtils.sp2px(textSize));
        Canvas canvas = new Canvas(bitmap);
        // Rotates about the centre; the diagonal-sized ranges below make the turned text still
        // reach the corners.
        canvas.rotate(-30, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        float lineHeight = paint.getFontSpacing();
        // One spare line height separates the repeated blocks; three lines repeat every four line
        // heights.
        float blockHeight = lineHeight * (lines.size() + 1);
        int diagonal = (int) Math.hypot(bitmap.getWidth(), bitmap.getHeight());
        for (float y = -diagonal; y < diagonal; y += blockHeight) {
            for (int i = 0; i < lines.size(); i++) {
                // Each copy of a line is followed by a gap of two line heights.
                float width = paint.measureText(lines.get(i)) + lineHeight * 2;
                for (float x = -diagonal; x < diagonal; x += width) {
                    canvas.drawText(lines.get(i), x, y + i * lineHeight, paint);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFullBitmapFromFile(String path) {
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes at the largest power-of-two reduction that stays at least reqWidth by reqHeight;
     * null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For 4000 by 3000 asking 1000 by 1000, halving once gives 2000 by 1500 and halving again
        // gives 1000 by 750, which is under the height, so the size stays 2. An undecodable file
        // has -1 bounds, so with positive requests the loop does not run.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        // Must be reset, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
