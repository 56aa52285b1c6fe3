/*
 * Converts Android bitmaps into printer byte streams. The one-argument encodeBitmap builds ESC/POS
 * 24-dot column images itself, band by band, into a byte array. The two overloads that take a
 * level hand the bitmap to BitmapStreamWriter for plain or compressed raster output. Any failure
 * in those two is reported to ErrorReporter with a numeric code, and the method returns null.
 */
package com.zalvobex.printsdk.raster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

public class EscBitmapEncoder {
    /**
     * Writes one image command per 24-row band, followed by a carriage return and a 24-dot feed.
     * Bands with no black pixel send only the feed.
     */
    public static byte[] encodeBitmap(Bitmap mBMP) {
        int width = mBMP.getWidth();
        int height = mBMP.getHeight();
        ByteArrayOutputStream streamObj = new ByteArrayOutputStream();
        // Each column needs 3 bytes, plus 5 header bytes and 4 trailer bytes. For width 384 the
        // buffer holds (407*24/8)+1024 = 2245 bytes, while the largest band needs 5+1152+4 = 1161.
        byte[] sndPrnDat = new byte[(width + 23) * 24 / 8 + 1024];
        DataOutputStream dosObj;
        try {
            dosObj = new DataOutputStream(streamObj);
        } catch (Exception except1) {
            except1.printStackTrace();
            dosObj = null;
        }
        // Shift register for one column byte. Each pixel is shifted in from the right, so the
        // topmost of the 8 rows ends up as the most significant bit.
        int inByte = 0;
        // One ESC * 39 (24-dot) image line per band of 24 pixel rows
        for (int rCnt = 0; rCnt <= (height + 23) / 24 - 1; rCnt++) {
            sndPrnDat[0] = 27;
            sndPrnDat[1] = 42;
            sndPrnDat[2] = 39;
            sndPrnDat[3] = (byte) (width & 255);
            // Column data starts right after the 5-byte header ESC * 39 nL nH.
            int cCnt = 5;
            sndPrnDat[4] = (byte) (width >> 8);
            int j = 0;
            // blankCols counts the run of all-white columns at the current end of the band.
            // blankRow stays true only while no pixel in the band has printed.
            int blankCols = 0;
            boolean blankRow = true;
            while (j <= width - 1) {
                int Cnt = 0;
                boolean blankCol = true;
                while (Cnt <= 2) {
                    for (int bit = 0; bit <= 7; bit++) {
                        // Rows are read top to bottom: three groups of 8 inside the band starting
                        // at rCnt*24. With height 50 there are (50+23)/24 = 3 bands, and rows 50
                        // to 71 of the last band fall past the image.
                        int index = rCnt * 24 + Cnt * 8 + bit;
                        // Rows past the bitmap's height default to white and never print.
                        int iPx = 16777215;
                        if (index < height) {
                            // A mostly transparent pixel is the paper, white; otherwise only its
                            // RGB value counts.
                            int argb = mBMP.getPixel(j, index);
                            iPx = (argb >>> 24) < 128 ? 16777215 : argb & 16777215;
                        }
                        inByte <<= 1;
                        // Pixels at or below this RGB value are printed as black dots
                        if (iPx <= 14737632) {
                            inByte++;
                            blankRow = false;
                            blankCols = 0;
                        }
                    }
                    sndPrnDat[cCnt++] = (byte) inByte;
                    if (inByte != 0) {
                        blankCol = false;
                    }
                    Cnt++;
                    inByte = 0;
                }
                if (blankCol) {
                    blankCols++;
                } else {
                    blankCols = 0;
                }
                j++;
                inByte = 0;
            }
            // Drop trailing blank columns and shorten the declared width accordingly
            if (!blankRow && blankCols > 0) {
                // Trims 3 bytes per trailing blank column and rewrites nL and nH. For example,
                // width 384 with 10 blank columns at the end gives 374, so nL = 118 and nH = 1.
                cCnt -= blankCols * 3;
                int s_w = width - blankCols;
                sndPrnDat[3] = (byte) (s_w & 255);
                sndPrnDat[4] = (byte) (s_w >> 8);
            }
            // CR followed by ESC J 24 (feed 24 dots)
            sndPrnDat[cCnt++] = 13;
            sndPrnDat[cCnt++] = 27;
            sndPrnDat[cCnt++] = 74;
            sndPrnDat[cCnt++] = 24;
            int p_len = cCnt;
            if (dosObj != null) {
                try {
                    if (blankRow) {
                        // Blank band: only feed the paper
                        dosObj.writeByte(27);
                        dosObj.writeByte(74);
                        dosObj.writeByte(24);
                    } else {
                        dosObj.write(sndPrnDat, 0, p_len);
                    }
                } catch (Exception except) {
                    except.printStackTrace();
                }
            }
            inByte = 0;
        }
        if (dosObj != null) {
            try {
                dosObj.flush();
                dosObj.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return streamObj.toByteArray();
    }

    /**
     * Level 0 selects the uncompressed raster writer, and levels 1 to 3 all select the compressed
     * writer. Any other level counts as failure, is reported with 302, and returns null.
     */
    public static byte[] encodeBitmap(Bitmap mBMP, int level) {
        BitmapStreamWriter bsw = new BitmapStreamWriter(mBMP);
        ByteArrayOutputStream streamObj = new ByteArrayOutputStream();
        int rslt;
        try {
            if (level == 0) {
                rslt = bsw.writeRaster((OutputStream) streamObj);
            } else if (level == 1 || level == 2 || level == 3) {
                rslt = bsw.writeRasterCompressed(streamObj);
            } else {
                rslt = 0;
            }
        } catch (Exception e) {
            ErrorReporter.report(302);
            return null;
        }
        // The writers signal success by returning 1. Any other value is treated as failure.
        if (rslt == 1) {
            return streamObj.toByteArray();
        }
        ErrorReporter.report(302);
        return null;
    }

    /**
     * Validates the path first and reports 300 if it fails. An exception while decoding reports
     * 301. Encoding then follows the same level rules as encodeBitmap(Bitmap, int).
     */
    public static byte[] encodeFile(String path, int level) {
        if (!PathValidator.isValidPath(path)) {
            ErrorReporter.report(300);
            return null;
        }
        Bitmap mBMP;
        try {
            mBMP = BitmapFactory.decodeFile(path);
        } catch (Exception e2) {
            ErrorReporter.report(301);
            return null;
        }
        BitmapStreamWriter bsw = new BitmapStreamWriter(mBMP);
        ByteArrayOutputStream streamObj = new ByteArrayOutputStream();
        // Starting at 0 means an unrecognized level falls through to the 302 failure path.
        int rslt = 0;
        try {
            if (level == 0) {
                rslt = bsw.writeRaster((OutputStream) streamObj);
            } else if (level == 1 || level == 2 || level == 3) {
                rslt = bsw.writeRasterCompressed(streamObj);
            }
        } catch (Exception e) {
            ErrorReporter.report(302);
            return null;
        }
        if (rslt == 1) {
            return streamObj.toByteArray();
        }
        ErrorReporter.report(302);
        return null;
    }
}
