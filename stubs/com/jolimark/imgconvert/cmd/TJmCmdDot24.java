package com.jolimark.imgconvert.cmd;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the printer vendor's image converter (not served): a bitmap as 24-pin ESC/P
 * bit-image bands, ESC * 39, three bytes a column with the top dot in the high bit, each band
 * followed by CR and a 24/180" feed. A pixel prints when it is opaque and darker than 0xE0 in
 * each colour.
 */
public class TJmCmdDot24 {

    public byte[] convertImage(Bitmap bitmap) {
        return bands(bitmap, 24, 39, 0x18);
    }

    static boolean dark(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return (pixel >>> 24) >= 128 && ((pixel >> 16) & 0xFF) <= 0xE0 && ((pixel >> 8) & 0xFF) <= 0xE0 && (pixel & 0xFF) <= 0xE0;
    }

    /**
     * ESC * mode bands of rows dots each (a multiple of 8), with the feed n/180" or n/216" after
     * each; blank bands only feed and blank columns at the right end are left out.
     */
    static byte[] bands(Bitmap bitmap, int rows, int mode, int feed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        for (int top = 0; top < bitmap.getHeight(); top += rows) {
            byte[] columns = new byte[width * rows / 8];
            int used = 0;
            for (int x = 0; x < width; x++) {
                for (int dy = 0; dy < rows && top + dy < bitmap.getHeight(); dy++) {
                    if (dark(bitmap, x, top + dy)) {
                        columns[x * rows / 8 + dy / 8] |= (byte) (0x80 >> (dy % 8));
                        used = x + 1;
                    }
                }
            }
            if (used > 0) {
                out.write(new byte[]{0x1B, 0x2A, (byte) mode, (byte) (used & 0xFF), (byte) (used >> 8)}, 0, 5);
                out.write(columns, 0, used * rows / 8);
                out.write(0x0D);
            }
            out.write(new byte[]{0x1B, 0x4A, (byte) feed}, 0, 3);
        }
        return out.toByteArray();
    }
}
