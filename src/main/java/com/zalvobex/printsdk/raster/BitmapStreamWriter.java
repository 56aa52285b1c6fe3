package com.zalvobex.printsdk.raster;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A bitmap as an ESC/POS raster image (GS v 0): rows of ceil(width / 8) bytes, the left dot in the
 * high bit, a dot printing when it is opaque and darker than mid grey. The writers answer 1 on
 * success.
 */
public class BitmapStreamWriter {
    private final Bitmap bitmap;

    public BitmapStreamWriter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int writeRaster(OutputStream out) throws IOException {
        return write(out, bitmap.getHeight());
    }

    /**
     * The raster without the blank rows at its bottom.
     */
    public int writeRasterCompressed(ByteArrayOutputStream out) throws IOException {
        int rows = bitmap.getHeight();
        while (rows > 0 && isBlank(row(rows - 1))) {
            rows--;
        }
        return write(out, rows);
    }

    private int write(OutputStream out, int rows) throws IOException {
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        out.write(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) rows, (byte) (rows >> 8)});
        for (int y = 0; y < rows; y++) {
            out.write(row(y));
        }
        return 1;
    }

    private byte[] row(int y) {
        byte[] row = new byte[(bitmap.getWidth() + 7) / 8];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, y);
            int grey = (((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 3;
            if ((pixel >>> 24) >= 128 && grey < 128) {
                row[x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return row;
    }

    private static boolean isBlank(byte[] row) {
        for (byte b : row) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
