/*
 * Deprecated chain handler that answers every request with JSON whose userName and passWord are
 * empty strings, serialized through GsonUtil, and always returns true. getInstance returns the
 * single instance created when the class loads.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户信息，返回空的用户名和密码
 */
@Deprecated
public class GetUserInfoChainBridgeHandler extends ChainBridgeHandler {
    private static GetUserInfoChainBridgeHandler sGetUserInfoChainBridgeHandler = new GetUserInfoChainBridgeHandler();

    public static GetUserInfoChainBridgeHandler getInstance() {
        return sGetUserInfoChainBridgeHandler;
    }

    @Override
    public boolean handlerJsMessage(Context context, WebView view, String handlerName, String data,
                                    CallBackFunction function) {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("userName", "");
        userInfo.put("passWord", "");
        function.onCallBack(GsonUtil.gsonString(userInfo));
        return true;
    }
}
