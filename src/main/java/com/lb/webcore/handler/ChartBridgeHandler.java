/*
 * Starts ChartActivity from the given context whenever the message arrives, ignoring the data and
 * sending no reply to JavaScript.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lb.webcore.chartcustomview.ChartActivity;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 统计图的打开
 */

public class ChartBridgeHandler extends BridgeHandler {

    public static final ChartBridgeHandler INSTANCE = new ChartBridgeHandler();

    private ChartBridgeHandler() {

    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        context.startActivity(new Intent(context, ChartActivity.class));
        // The message always counts as handled.
        return true;
    }
}
