/*
 * Barcode image for the table layout: getBitmap asks CodeBitmapFactory for a barcode of text in
 * barcodeFormat, w by h, with displayCode passed along, and the chained setters change those
 * values between draws.
 */
package com.zalvobex.printsdk.bean.table;

import android.graphics.Bitmap;

import com.zalvobex.printsdk.table.CodeBitmapFactory;

/**
 * <p>条形码</p>
 */

public class BRCodeStyle extends ImgStyle {
    /**
     * These hide ImgStyle's x and y; draw reads ImgStyle's pair, which the constructor and
     * setX/setY set, while this pair stays 0 until a setter runs.
     */
    public int x, y;
    public String text;
    public String barcodeFormat = "CODE_128";
    public int w = 160;
    public int h = 90;
    public boolean displayCode = true;

    public BRCodeStyle(String text, int x, int y) {
        super(x, y);
        this.text = text;
    }

    @Override
    Bitmap getBitmap() {
        return CodeBitmapFactory.createBarcode(text, barcodeFormat, displayCode, w, h);
    }

    public BRCodeStyle setBarcodeFormat(String barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
        return this;
    }

    public BRCodeStyle setDisplayCode(boolean displayCode) {
        this.displayCode = displayCode;
        return this;
    }

    public BRCodeStyle setH(int h) {
        this.h = h;
        return this;
    }

    public BRCodeStyle setW(int w) {
        this.w = w;
        return this;
    }

    public BRCodeStyle setX(int x) {
        this.x = x;
        super.x = x;
        return this;
    }

    public BRCodeStyle setY(int y) {
        this.y = y;
        super.y = y;
        return this;
    }
}
