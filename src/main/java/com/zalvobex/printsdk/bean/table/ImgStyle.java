/*
 * Base for images placed by their top-left corner: a subclass supplies the Bitmap, and draw paints
 * it unscaled at (x, y), or logs when the bitmap is null or the point is out of range.
 */
package com.zalvobex.printsdk.bean.table;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalvobex.printsdk.table.PrintLog;

/**
 * <p>图片的起始绘图(x,y)</p>
 */

public abstract class ImgStyle {
    public int x, y;

    public ImgStyle(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     */
    public void draw(Canvas canvas, int maxWidth, int maxHeight) {
        if (getBitmap() != null) {
            // Both bounds are inclusive, so a point at x == maxWidth passes.
            if (x >= 0 && x <= maxWidth && y >= 0 && y <= maxHeight) {
                canvas.drawBitmap(getBitmap(), x, y, null);
            } else {
                PrintLog.info("x 或者 y 坐标异常:(" + x + "," + y + "),(" + maxWidth + "," + maxHeight + ")");
            }
        } else {
            PrintLog.info("bitmap is null");
        }
    }

    abstract Bitmap getBitmap();
}
