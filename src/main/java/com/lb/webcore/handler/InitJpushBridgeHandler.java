/*
 * Sends the push registration ID to the page when notifications are enabled, and otherwise opens
 * the app's notification settings.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 初始化激光推送，并且返回改条id
 */
public class InitJpushBridgeHandler extends BridgeHandler {
    //在js桥接中注册该方法为  //初始化激光推送 就是返回id
    public static final InitJpushBridgeHandler INSTANCE = new InitJpushBridgeHandler();

    private InitJpushBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {
        // Going by the case comments below, the value is 1 when notifications are on and 0 when
        // they are off.
        int gotoApp = JPushInterface.isNotificationEnabled(context);
        // Only 0 and 1 are handled; any other value produces no callback.
        switch (gotoApp) {
            // Opens settings and makes no callback, so the page gets no reply on this path.
            case 0://通知被关闭 （跳转到设置去开启通知）
                JPushInterface.goToAppNotificationSettings(context);
                break;
            case 1://通过
                // Prefixes the ID with "android-", so the ID "abc" becomes "android-abc".
                function.onCallBack(successResponse("android-"+JPushInterface.getRegistrationID(context)));
                break;
        }
        return true;
    }

}
