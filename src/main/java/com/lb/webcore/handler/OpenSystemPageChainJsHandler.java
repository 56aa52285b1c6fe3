/*
 * Chain handler that starts an activity of this app named by the page's JSON, after checking that
 * the package manager knows that class, and passes each entry of the optional params object as a
 * string extra.
 */
package com.lb.webcore.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.CallBackFunction;

import java.util.Map;

/**
 * Opens a native page of the app: {"className": activity class, "params": {name: text extra}}.
 */
public class OpenSystemPageChainJsHandler extends ChainBridgeHandler {
    private static final OpenSystemPageChainJsHandler sOpenSystemPageChainJsHandler = new OpenSystemPageChainJsHandler();

    public static OpenSystemPageChainJsHandler getInstance() {
        return sOpenSystemPageChainJsHandler;
    }

    @Override
    public boolean handlerJsMessage(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        JSONObject json = JSONObject.parseObject(data);
        // With no JSON object className stays null; String.valueOf turns it into the text null,
        // which names no activity, so the call ends in the error branch below.
        String className = json == null ? null : json.getString("className");
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, String.valueOf(className)), 0);
        } catch (PackageManager.NameNotFoundException e) {
            function.onCallBack(errorResponse("页面不存在：" + className));
            return true;
        }
        Intent intent = new Intent().setClassName(context, className);
        JSONObject params = json.getJSONObject("params");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value becomes a String extra, e.g. {"id": 5} arrives as the extra id with
                // the text 5.
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        context.startActivity(intent);
        function.onCallBack(successResponse(""));
        return true;
    }
}
