/*
 * Opens a new WebView window described by the page's JSON. The required url goes into a
 * WebViewParamBean. When a param object is present, its display options are read with defaults and
 * copied onto the bean. WebWindowManager.pushWindow then opens the window, the current Activity is
 * finished if closeCurrentWindow is set, and the page gets an empty success response. Malformed
 * JSON or any other exception answers with the exception message and returns false.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebViewParamBean;
import com.lb.webcore.window.WebWindowManager;

import org.json.JSONObject;

/**
 * 打开窗口
 *
 */
public class PushWindowHandler extends BridgeHandler {

    public static final PushWindowHandler INSTANCE = new PushWindowHandler();

    /**
     * @param handlerName   页面调用的动作名
     * @param webView       用于显示H5应用于原生交互示例(一般场景下不使用)
     * @param parameterJson 用于传递参数
     * @param callBack      用于回传参数
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameterJson, CallBackFunction callBack) {
        try {
            JSONObject jsonObject = new JSONObject(parameterJson);
            String url = jsonObject.optString("url", "");
            // optString's default "" makes a missing url and an empty url the same case, and both
            // stop here before any window work.
            if (TextUtils.isEmpty(url)) {
                callBack.onCallBack(errorResponse("url参数不能为空"));
                return false;
            }
            // When param is missing or not an object, none of the setters below run, the bean
            // keeps the values it was created with, and closeCurrentWindow stays false.
            JSONObject paramObj = jsonObject.optJSONObject("param");
            boolean closeCurrentWindow = false;
            WebViewParamBean webViewParamBean = new WebViewParamBean();
            webViewParamBean.setUrl(url);
            if (paramObj != null) {
                String defaultTitle = paramObj.optString("defaultTitle", "");
                boolean readTitle = paramObj.optBoolean("readTitle", true);
                boolean showTitleCloseBtn = paramObj.optBoolean("showTitleCloseBtn", false);
                boolean showOptionMenuBtn = paramObj.optBoolean("showOptionMenuBtn", false);
                boolean showWebDialog = paramObj.optBoolean("showWebDialog", true);
                closeCurrentWindow = paramObj.optBoolean("closeCurrentWindow", false);
                String titleBarBgColor = paramObj.optString("titleBarBgColor", "");
                String titleBarTintColor = paramObj.optString("titleBarTintColor", "");

                // showTitleBar is a string flag: only exactly "1" shows the bar, so "0", "" or a
                // JSON true (read as "true") hide it.
                String showTitleBar = paramObj.optString("showTitleBar", "1");
                String statusBarFontMode = paramObj.optString("statusBarFontMode", WebViewParamBean.FONT_MODE_DEFAULT);
                // The defaults for font mode and show mode come from WebViewParamBean's own
                // constants.
                int statusBarShowMode = paramObj.optInt("statusBarShowMode", WebViewParamBean.STATUSBAR_DEFAULT);
                String statusBarColor = paramObj.optString("statusBarColor", "");

                webViewParamBean.setShowTitleBar(showTitleBar.equals("1"));
                webViewParamBean.setStatusBarFontMode(statusBarFontMode);
                webViewParamBean.setStatusBarShowMode(statusBarShowMode);
                webViewParamBean.setStatusBarColor(statusBarColor);

                webViewParamBean.setTitleBarBgColor(titleBarBgColor);
                webViewParamBean.setTitleBarTintColor(titleBarTintColor);
                webViewParamBean.setTitleText(defaultTitle);
                webViewParamBean.setDynamicTitle(readTitle);
                webViewParamBean.setShowTitleCloseBtn(showTitleCloseBtn);
                webViewParamBean.setShowOptionMenuBtn(showOptionMenuBtn);
                webViewParamBean.setShowWebDialog(showWebDialog);
            }
            // The new window is pushed before the current one is finished, so the page is told of
            // success only after both steps.
            WebWindowManager.getInstance().pushWindow(context, webViewParamBean);

            if (closeCurrentWindow) {
                ((Activity) context).finish();
            }

            callBack.onCallBack(successResponse(""));
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCallBack(errorResponse(e.getMessage()));
            return false;
        }
        return true;
    }
}
