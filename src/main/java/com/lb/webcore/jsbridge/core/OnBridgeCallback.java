/*
 * Callback that receives a single link URL string.
 */
package com.lb.webcore.jsbridge.core;

public interface OnBridgeCallback {

    void onCallBack(String linkUrl);
}
