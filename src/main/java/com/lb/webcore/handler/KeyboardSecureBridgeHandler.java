package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 键盘防截屏
 */
public class KeyboardSecureBridgeHandler extends BridgeHandler {

    public static final KeyboardSecureBridgeHandler INSTANCE = new KeyboardSecureBridgeHandler();

    private KeyboardSecureBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        // The cast fails with ClassCastException when the context is not an Activity; the page gets
        // no callback.
        Activity activity = (Activity) context;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        return true;
    }
}
