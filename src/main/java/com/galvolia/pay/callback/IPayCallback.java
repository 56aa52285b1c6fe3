package com.galvolia.pay.callback;

/**
 * Outcome of a payment.
 */
public interface IPayCallback {
    /**
     * Each pay call reports through at most one of these methods.
     */
    void success();

    void failed(int code, String msg);

    void cancel();
}
