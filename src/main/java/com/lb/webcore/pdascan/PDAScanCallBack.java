/*
 * Scan result contract: an exception on failure, or the scanned string on success.
 */
package com.lb.webcore.pdascan;

public interface PDAScanCallBack {

    /**
     * 失败回调
     */
    void pdaFailure(Exception e);

    /**
     * 扫码成功回调
     */
    void pdaOnSuccess(String result);
}
