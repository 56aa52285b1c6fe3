/*
 * Clears the app icon badge count through JPush by setting it to zero, ignoring the message data
 * and sending no reply to JavaScript.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 清除角标
 */

public class CleanNumJpushBridgeHandler extends BridgeHandler {

    public static final CleanNumJpushBridgeHandler INSTANCE = new CleanNumJpushBridgeHandler();

    private CleanNumJpushBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        JPushInterface.setBadgeNumber(context, 0);
        // Always reports the message as handled.
        return true;
    }

}
