package com.zalvobex.printsdk.bean;

/**
 * Outcome of a print job: code 0 printed, -1 failed, 100 connected, 1 Bluetooth error, 2
 * disconnected; and data the printer sends back.
 */
public interface PrintCallback {
    /**
     * taskId names the job the outcome belongs to.
     */
    void printResult(int code, String taskId, String msg);

    void onReceiveData(int code, byte[] data);
}
