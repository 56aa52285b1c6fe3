/*
 * Handles the hardware back action. If the page sends closeWindow true, it closes the activity;
 * otherwise it steps back in WebView history, or closes the activity when there is none. Every
 * path replies with an empty success.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;

/**
 * 物理键返回控制跳转
 *
 */
public class NavigateBackControlBridgeHandler extends BridgeHandler {

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("closeWindow") && jsonObject.optBoolean("closeWindow", false)) {
                // Replies before finish() and then returns, so the reply at the end is not sent a
                // second time.
                function.onCallBack(successResponse(""));
                ((Activity) context).finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Data that fails to parse, such as an empty string, is reported to CrashReport and
            // then handled as a plain back press.
            CrashReport.postCatchedException(e);
        }

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ((Activity) context).finish();
        }

        function.onCallBack(successResponse(""));
        return true;
    }
}
