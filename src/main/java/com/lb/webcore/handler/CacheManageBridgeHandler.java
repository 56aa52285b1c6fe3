/*
 * Opens the storage management screen from JavaScript. Any error while starting it is printed and
 * reported to Bugly CrashReport instead of propagating, and no reply is sent through the callback.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.ui.activity.CommonSpaceManagerActivity;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 缓存管理
 */

public class CacheManageBridgeHandler extends BridgeHandler {

    public static final CacheManageBridgeHandler INSTANCE = new CacheManageBridgeHandler();

    private CacheManageBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        try {
            CommonSpaceManagerActivity.start(context);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            CrashReport.postCatchedException(throwable);
        }
        // The message counts as handled even when starting the screen failed.
        return true;
    }

}
