package com.telrenor.scanlib.other;

import android.graphics.Bitmap;

/**
 * Outcome events of a scan session; onFail receives a text message.
 */
public interface OnScanCallback {

    /***
     * 扫描成功回调
     * @param source
     * @param result
     */
    void onScanSuccess(String source, Bitmap result);

    void onFail(String msg);

    /****
     * 退出扫描
     */
    void onStopScan();

    /****
     * 继续扫描
     */
    void onRestartScan();
}
