/*
 * Rotates the hosting screen when the page asks. The context must implement IWebCoreUi. The
 * orientation value from the JSON parameter is mapped to an Android orientation constant and
 * passed to screenChange. No callback is sent on any path.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;

/**
 * 竖屏显示/横屏显示
 */
public class ScreenChangeBridgeHandler extends BridgeHandler {

    private ScreenChangeBridgeHandler() {
    }

    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 2;

    public static final ScreenChangeBridgeHandler INSTANCE = new ScreenChangeBridgeHandler();

    /**
     * @param handlerName   页面调用的动作名
     * @param webView       用于显示H5应用于原生交互示例(一般场景下不使用)
     * @param parameterJson 用于传递参数
     * @param callBack      用于回传参数
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameterJson, CallBackFunction callBack) {
        // A context that does not implement IWebCoreUi throws a ClassCastException out of handler,
        // since nothing here catches it.
        if (context instanceof IWebCoreUi) {
            IWebCoreUi webUi = (IWebCoreUi) context;
            JSONObject json = JSONObject.parseObject(parameterJson);
            // getIntValue gives 0 for a missing key, so a missing or unknown value changes nothing
            // and handler still returns true.
            int orientation = json.getIntValue("orientation");
            // Bridge values 1 and 2 map to the landscape and portrait orientations.
            if (orientation == SCREEN_ORIENTATION_LANDSCAPE)
                webUi.screenChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (orientation == SCREEN_ORIENTATION_PORTRAIT)
                webUi.screenChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            throw new ClassCastException("WebView context类型不正确！");
        }
        return true;
    }

}
