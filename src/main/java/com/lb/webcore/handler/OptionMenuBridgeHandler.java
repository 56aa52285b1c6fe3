/*
 * Bridge handler for the three option menu actions: it builds an OptionMenuParams from the action
 * and the page's data and hands it to the hosting screen's setOptionMenu.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.bean.OptionMenuParams;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;
import com.lb.webcore.ui.WebConstant;

/**
 * The title bar's option menu: "optionMenu" sets its items ({"menus":[{"title","icon"}]}) and
 * shows it, "showOptionMenu" shows it as it is, "hideOptionMenu" hides it.
 */
public class OptionMenuBridgeHandler extends BridgeHandler {

    public static final OptionMenuBridgeHandler INSTANCE = new OptionMenuBridgeHandler();

    private OptionMenuBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        // The menu belongs to the screen, so the WebView's context must be that screen; otherwise
        // the page gets an error and false is returned.
        if (!(context instanceof IWebCoreUi)) {
            function.onCallBack(errorResponse("WebView context类型不正确！"));
            return false;
        }
        OptionMenuParams params = new OptionMenuParams();
        if (WebConstant.HANDLER_OPTION_MENU.equals(action)) {
            JSONObject json = JSONObject.parseObject(data);
            if (json != null && json.containsKey("menus")) {
                // Without a menus key the list stays null, so the view hides both items while
                // still showing the menu.
                params.setMenus(json.getJSONArray("menus").toJavaList(OptionMenuParams.MenuItem.class));
            }
            params.setShow(true);
            params.setSetting(true);
        } else {
            // Any action other than the show action hides the menu, with setting left false.
            params.setShow(WebConstant.HANDLER_SHOW_OPTION_MENU.equals(action));
        }
        ((IWebCoreUi) context).setOptionMenu(params);
        function.onCallBack(successResponse(""));
        return true;
    }
}
