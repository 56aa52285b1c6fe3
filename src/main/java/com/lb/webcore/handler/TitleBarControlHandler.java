/*
 * Applies title bar and status bar settings from the web page to the hosting screen. Each known
 * key present in the message is copied into the screen's WebViewParamBean. The changed bean is
 * then passed back through refreshWebViewParams so the screen uses it. Any failure is answered
 * with errorResponse, recorded in CrashReport, and makes handler return false.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;
import com.lb.webcore.ui.WebViewParamBean;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * @filename: TitleBarControlHandler
 * @describe: Title bar and status bar control handler
 */
public class TitleBarControlHandler extends BridgeHandler {

    public static TitleBarControlHandler INSTANCE = new TitleBarControlHandler();

    private TitleBarControlHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data,
                           CallBackFunction function) {
        try {
            //title bar settings
            JSONObject paramsObj = JSONObject.parseObject(data);
            // The hosting context must implement IWebCoreUi. The exception thrown here lands in
            // the catch below and becomes an error reply.
            if (!(context instanceof IWebCoreUi)) {
                throw new ClassCastException("WebView context\u7c7b\u578b\u4e0d\u6b63\u786e\uff01");
            }
            IWebCoreUi iWeb = (IWebCoreUi) context;
            WebViewParamBean webParams = iWeb.getWebViewParams();
            if (webParams == null) {
                throw new NullPointerException("WebViewParamBean is null in TitleBarControlHandler");
            }

            //update the params
            if (paramsObj.containsKey("titleBarBgColor")) {
                webParams.setTitleBarBgColor(paramsObj.getString("titleBarBgColor"));
            }
            if (paramsObj.containsKey("titleBarTintColor")) {
                webParams.setTitleBarTintColor(paramsObj.getString("titleBarTintColor"));
            }
            if (paramsObj.containsKey("showTitleBar")) {
                //the value is "1" or "0"
                boolean showTitleBar = "1".equals(paramsObj.getString("showTitleBar"));
                if (webParams != null) {
                    webParams.setShowTitleBar(showTitleBar);
                }
            }

            if (paramsObj.containsKey("statusBarFontMode")) {
                webParams.setStatusBarFontMode(paramsObj.getString("statusBarFontMode"));
            }
            if (paramsObj.containsKey("statusBarShowMode")) {
                webParams.setStatusBarShowMode(paramsObj.getInteger("statusBarShowMode"));
            }


            if (paramsObj.containsKey("statusBarColor")) {
                webParams.setStatusBarColor(paramsObj.getString("statusBarColor"));
            }

            // Called even when no key matched, so a message without any of these keys still
            // refreshes the screen with unchanged params.
            iWeb.refreshWebViewParams(webParams);

            function.onCallBack(successResponse(""));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack(errorResponse(e.getMessage()));
            // Attaches the message as user data before the exception itself is posted, so both
            // appear in the crash report.
            CrashReport.putUserData(context, "TitleBarControlHandler\u53d1\u751f\u9519\u8bef", e.getMessage());
            CrashReport.postCatchedException(e);
            return false;
        }
    }
}
