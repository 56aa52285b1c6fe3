package com.telrenor.scanlib.other;

import android.content.Intent;

/**
 * Passes an activity result back by request code.
 */
public interface MNScanCallback {

    /***
     * notify activity result
     * @param requestCode
     * @param data
     */
    void onActivityResult(int requestCode, Intent data);
}
