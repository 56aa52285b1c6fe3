/*
 * Lets the web page switch the web dialog on or off. It reads the optional boolean "isShow",
 * stores it in the hosting screen's WebViewParamBean, and calls refreshWebViewParams so the screen
 * applies it. The context must implement IWebCoreUi. Any exception becomes an errorResponse, and
 * handler always returns true.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;
import com.lb.webcore.ui.WebViewParamBean;

/**
 * @filename: WebDialogBridgeHandler
 * @describe: Controls whether the web dialog is shown
 */
public class WebDialogBridgeHandler extends BridgeHandler {

    private WebDialogBridgeHandler() {
    }

    public static final WebDialogBridgeHandler INSTANCE = new WebDialogBridgeHandler();

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data,
                           CallBackFunction function) {

        try {
            JSONObject paramObj = JSONObject.parseObject(data);
            if (!(context instanceof IWebCoreUi)) {
                throw new ClassCastException("WebView context\u7c7b\u578b\u4e0d\u6b63\u786e\uff01");
            }
            IWebCoreUi iWeb = (IWebCoreUi) context;
            WebViewParamBean webParamBean = iWeb.getWebViewParams();

            //update whether the web dialog is shown
            if (paramObj.containsKey("isShow")) {
                boolean isShow = paramObj.getBoolean("isShow");
                webParamBean.setShowWebDialog(isShow);
            }
            iWeb.refreshWebViewParams(webParamBean);
            function.onCallBack(successResponse(""));
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack(errorResponse(e.getMessage()));
        }
        return true;
    }
}
