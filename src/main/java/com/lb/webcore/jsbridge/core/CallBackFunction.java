package com.lb.webcore.jsbridge.core;

/**
 * Delivers one JSON response string back to the page.
 */
public interface CallBackFunction {
    /**
     * 定义回调
     *
     * @param data 回调数据
     */
    void onCallBack(String data);
}
