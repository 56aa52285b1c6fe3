/*
 * QR code image for the table layout: getBitmap asks CodeBitmapFactory for a code of text at the
 * given size, and the setters chain.
 */
package com.zalvobex.printsdk.bean.table;

import android.graphics.Bitmap;

import com.zalvobex.printsdk.table.CodeBitmapFactory;

/**
 * <p>二维码</p>
 */

public class QRCodeStyle extends ImgStyle {
    /**
     * These hide ImgStyle's x and y, which draw uses; setX and setY keep both pairs equal.
     */
    public int x, y;
    public String text;
    public int size = 80;

    public QRCodeStyle(int x, int y, String text) {
        super(x, y);
        this.text = text;
    }

    @Override
    Bitmap getBitmap() {
        return CodeBitmapFactory.createQrCode(text, size);
    }

    public QRCodeStyle setSize(int size) {
        this.size = size;
        return this;
    }

    public QRCodeStyle setText(String text) {
        this.text = text;
        return this;
    }

    public QRCodeStyle setX(int x) {
        this.x = x;
        super.x = x;
        return this;
    }

    public QRCodeStyle setY(int y) {
        this.y = y;
        super.y = y;
        return this;
    }
}
