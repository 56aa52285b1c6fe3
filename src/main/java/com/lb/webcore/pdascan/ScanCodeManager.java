/*
 * Listens for scanner decode broadcasts and passes the barcode text to one ScanListener on the
 * main thread. register must be called before scans arrive. A broadcast arriving within 150 ms of
 * an accepted one is dropped through the isProcessing flag. processRawData can also be called
 * directly, which skips that debounce. The listener is read when each posted task runs, not when
 * it is posted.
 */
package com.lb.webcore.pdascan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanCodeManager {
    private static final String SCAN_ACTION = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_KEY = "barcode_string";
    /**
     * Debounce flag: set by the receiver and cleared by a delayed task on the main handler.
     */
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * calls processRawData.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Integer> allowedTypes = Arrays.asList(1, 2, 3, 4);
    private String errorTip = "请扫描正确的二维码";
    private ScanListener listener;

    /**
     * A null or empty list keeps the current types; a non-empty list is copied, so later changes
     * by the caller have no effect. A null tip keeps the current one.
     */
    public void config(List<Integer> allowedTypes, String errorTip) {
        if (allowedTypes != null && !allowedTypes.isEmpty()) {
            this.allowedTypes = new ArrayList<>(allowedTypes);
        }
        if (errorTip != null) {
            this.errorTip = errorTip;
        }
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: scans at 0 ms and 100 ms mean the second is dropped, while a scan at 200 ms
            // is accepted after the 150 ms reset.
            if (isProcessing.get()) return;

            // Ignore repeated scan broadcasts within a short window
            isProcessing.set(true);
            handler.postDelayed(() -> isProcessing.set(false), 150);

            // A missing extra yields null, which processRawData reports as an error.
            String barcode = intent.getStringExtra(BARCODE_KEY);
            processRawData(barcode);
        }
    };

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(SCAN_ACTION);
        // register must be paired with unregister on the same context, or the receiver leaks.
        // The scanner's broadcast comes from another app, so the receiver is exported (Android 14
        // refuses a receiver registered without saying so).
        ContextCompat.registerReceiver(context, scanReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            LogUtils.e("LocalScan", "Receiver unregister error: " + e.getMessage());
        }
    }

    public void processRawData(String barcode) {
        // Both null and "" lead to the 空扫码数据 error.
        if (TextUtils.isEmpty(barcode)) {
            notifyError("空扫码数据");
            return;
        }
        try {
            notifySuccess(barcode);
        } catch (Exception e) {
            // The error is posted first, then the exception is rethrown wrapped in a
            // RuntimeException.
            notifyError("数据格式错误");
            throw new RuntimeException(e);
        }
    }


    private void notifySuccess(String result) {
        // If the listener is cleared before this task runs, the callback is skipped.
        handler.post(() -> {
            if (listener != null) {
                listener.onScanSuccess(result);
            }
        });
    }

    private void notifyError(String msg) {
        handler.post(() -> {
            if (listener != null) {
                listener.onScanError(msg);
            }
        });
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    public interface ScanListener {
        void onScanSuccess(String data);
        void onScanError(String message);
    }
}
