package com.telrenor.scanlib;

import android.app.Activity;
import android.content.Intent;

import com.telrenor.scanlib.model.MNScanConfig;
import com.telrenor.scanlib.other.MNScanCallback;

/**
 * Starts the scan screen and hands its outcome to the caller once: code 0 with the text under
 * "INTENT_KEY_RESULT_SUCCESS", 1 when the user leaves, 2 when the camera fails.
 */
public class MNScanManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;
    public static final String INTENT_KEY_CONFIG = "INTENT_KEY_CONFIG";
    public static final String INTENT_KEY_RESULT_SUCCESS = "INTENT_KEY_RESULT_SUCCESS";
    public static final String INTENT_KEY_RESULT_ERROR = "INTENT_KEY_RESULT_ERROR";
    /**
     * One pending callback at a time: a second startScan before a result replaces the first.
     */
    private static MNScanCallback scanCallback;

    public static void startScan(Activity activity, MNScanConfig config, MNScanCallback callback) {
        scanCallback = callback;
        activity.startActivity(new Intent(activity, ScanCaptureActivity.class).putExtra(INTENT_KEY_CONFIG, config));
    }

    static void notifyResult(int code, Intent data) {
        // Cleared before the call, so each callback runs at most once, and a scan started from
        // inside it keeps its own callback.
        MNScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onActivityResult(code, data);
        }
    }
}
