package com.jolimark.imgconvert.cmd;

import android.graphics.Bitmap;

/**
 * Stand-in for the printer vendor's image converter (not served): a bitmap as 9-pin ESC/P
 * bit-image bands, ESC * 1 (double density), one byte a column for each 8 rows, each band
 * followed by CR and a 24/216" feed.
 */
public class TJmCmdDot9 {

    public byte[] convertImage(Bitmap bitmap) {
        return TJmCmdDot24.bands(bitmap, 8, 1, 0x18);
    }
}
