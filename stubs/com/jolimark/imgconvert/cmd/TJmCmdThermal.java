package com.jolimark.imgconvert.cmd;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the printer vendor's image converter (not served): a bitmap as ESC/POS raster
 * images, GS v 0, in stripes of at most 255 rows, each row ceil(width / 8) bytes with the left
 * dot in the high bit.
 */
public class TJmCmdThermal {
    private static final int STRIPE = 255;

    public byte[] convertImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        for (int top = 0; top < bitmap.getHeight(); top += STRIPE) {
            int rows = Math.min(STRIPE, bitmap.getHeight() - top);
            out.write(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) (rowBytes & 0xFF), (byte) (rowBytes >> 8), (byte) rows, 0}, 0, 8);
            for (int y = top; y < top + rows; y++) {
                byte[] row = new byte[rowBytes];
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    if (TJmCmdDot24.dark(bitmap, x, y)) {
                        row[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
                out.write(row, 0, rowBytes);
            }
        }
        return out.toByteArray();
    }
}
