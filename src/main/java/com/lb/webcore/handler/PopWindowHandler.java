/*
 * Closes WebView windows when the page asks. The pop-to action passes its JSON and the callback to
 * WebWindowManager.popTo. The pop-window action calls popToByIndex with -1 and the JSON and sends
 * no callback itself. Any other name does nothing.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebConstant;
import com.lb.webcore.window.WebWindowManager;

/**
 * 关闭窗口
 *
 */
public class PopWindowHandler extends BridgeHandler {

    private PopWindowHandler() {
    }

    public static final PopWindowHandler INSTANCE = new PopWindowHandler();

    /**
     * @param handlerName   页面调用的动作名
     * @param webView       用于显示H5应用于原生交互示例(一般场景下不使用)
     * @param parameterJson 用于传递参数
     * @param callBack      用于回传参数
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameterJson, CallBackFunction callBack) {
        if (handlerName.equals(WebConstant.HANDLER_POP_TO))
            WebWindowManager.getInstance().popTo(parameterJson, callBack);
        else if (handlerName.equals(WebConstant.HANDLER_POP_WINDOW))
            WebWindowManager.getInstance().popToByIndex(-1, parameterJson);
        // Returns false for every name, including the two handled ones.
        return false;
    }

}
