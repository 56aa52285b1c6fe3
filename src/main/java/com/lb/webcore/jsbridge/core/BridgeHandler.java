/*
 * Base class for bridge handlers. Subclasses implement handler and answer the page through the
 * callback, using JSON built by successResponse or errorResponse.
 */
package com.lb.webcore.jsbridge.core;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

public abstract class BridgeHandler {

    public abstract boolean handler(Context context, WebView webView, String method,
                                    String data, CallBackFunction callBackFunction);

    /**
     * 内部通知结果
     */
    public String successResponse(Object data) {
        // Builds an object whose data field holds the argument and whose result field is
        // "success".
        JSONObject response = new JSONObject();
        response.put("data", data);
        response.put("result", "success");
        return response.toJSONString();
    }

    /**
     * Static, so it can be called without a handler instance. Fail responses carry msg instead of
     * data.
     */
    public static String errorResponse(String msg) {
        JSONObject response = new JSONObject();
        response.put("msg", msg);
        response.put("result", "fail");
        return response.toJSONString();
    }
}
