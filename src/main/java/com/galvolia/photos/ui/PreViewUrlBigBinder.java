/*
 * Wraps a byte array in a Binder so it can travel in a Bundle as a binder and be read back with
 * getBytes.
 */
package com.galvolia.photos.ui;

import android.os.Binder;

public class PreViewUrlBigBinder extends Binder {
    private byte[] bytes;

    public PreViewUrlBigBinder(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
