/*
 * Reports the navigation bar height to the web page: the height as a string when the bar is
 * visible, and "0" otherwise. The context is cast to Activity. Any failure, including a context
 * that is not an Activity, is caught, posted to CrashReport and answered with the bare exception
 * message.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.BarUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * @filename: StatusBottomBarBridgeHandler
 * @describe: Navigation bar height handler
 */
public class StatusBottomBarBridgeHandler extends BridgeHandler {

    private StatusBottomBarBridgeHandler() {
    }

    public static StatusBottomBarBridgeHandler INSTANCE = new StatusBottomBarBridgeHandler();

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data,
                           CallBackFunction function) {

        try {
            if (BarUtils.isNavBarVisible((Activity) context)) {
                // The height is turned into a string by concatenation, so the page always receives
                // text, not a number.
                function.onCallBack(successResponse(BarUtils.getNavBarHeight() + ""));
            } else {
                function.onCallBack(successResponse("0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack(e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return true;
    }
}
