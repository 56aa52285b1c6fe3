package com.zalvobex.printsdk.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * Bar codes and QR codes as black-on-white bitmaps for tables.
 */
public class CodeBitmapFactory {

    /**
     * A bar code of format (a zxing BarcodeFormat name) width by height, with text under the bars
     * when displayCode; null when text can't be drawn in it.
     */
    public static Bitmap createBarcode(String text, String format, boolean displayCode, int width, int height) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(Math.max(12, height / 5f));
            int textHeight = displayCode ? (int) paint.getFontSpacing() : 0;
            BitMatrix bars = new MultiFormatWriter().encode(text, BarcodeFormat.valueOf(format), width, height - textHeight,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            Bitmap bitmap = toBitmap(bars, height);
            if (displayCode) {
                paint.setTextAlign(Paint.Align.CENTER);
                new Canvas(bitmap).drawText(text, width / 2f, height - paint.descent(), paint);
            }
            return bitmap;
        } catch (Exception e) {
            PrintLog.logError("createBarcode: " + e);
            return null;
        }
    }

    public static Bitmap createQrCode(String text, int size) {
        try {
            return toBitmap(new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")), size);
        } catch (Exception e) {
            PrintLog.logError("createQrCode: " + e);
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix, int height) {
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }
}
