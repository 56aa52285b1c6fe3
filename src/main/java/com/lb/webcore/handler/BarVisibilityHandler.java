/*
 * Shows or hides the status bar of the hosting Activity through ImmersionBar, according to the
 * boolean "isHideBar" in the message. Data without that key changes nothing, no reply is sent in
 * any case, and the message is always reported handled.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 设置状态栏的显示
 */

public class BarVisibilityHandler extends BridgeHandler {

    public static final BarVisibilityHandler INSTANCE = new BarVisibilityHandler();

    private BarVisibilityHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        JSONObject json = JSONObject.parseObject(data);
        if (json.containsKey("isHideBar")) {
            boolean isHide = json.getBoolean("isHideBar");
            if (isHide) {
                // The context is cast to Activity, so this handler only works when called with an
                // Activity context. Hidden mode makes the bar transparent and lets content draw
                // under it.
                ImmersionBar.with((Activity) context)
                        .statusBarColor(R.color.ef_transparent)
                        .statusBarDarkFont(true)
                        .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                        .fitsSystemWindows(false)
                        .init();
            } else {
                int white = context.getResources().getColor(R.color.white);
                // Shown mode uses a white bar with dark icons and, through fitsSystemWindowsInt,
                // pads the content with the white resource color.
                ImmersionBar.with((Activity) context)
                        .statusBarColor("#ffffff")
                        .statusBarDarkFont(true)
                        .hideBar(BarHide.FLAG_SHOW_BAR)
                        .fitsSystemWindowsInt(true, white)
                        .init();
            }
        }
        return true;
    }
}
