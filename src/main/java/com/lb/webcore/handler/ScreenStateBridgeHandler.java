/*
 * Reports the current screen orientation to the page as 1 for landscape or 2 for portrait, the
 * same numbers ScreenChangeBridgeHandler accepts.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 获取屏幕状态：竖屏显示或横屏显示
 */
public class ScreenStateBridgeHandler extends BridgeHandler {

    private ScreenStateBridgeHandler() {
    }

    public static final ScreenStateBridgeHandler INSTANCE = new ScreenStateBridgeHandler();

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameter, CallBackFunction callBack) {
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                callBack.onCallBack(successResponse(1));
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                callBack.onCallBack(successResponse(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        return true;
    }

}
