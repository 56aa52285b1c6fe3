/*
 * Bridge handler that opens the system's app details screen for this app's package and calls the
 * page back with success at once, without waiting for the user to return.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * Opens the system settings page of this app.
 */
public class OpenNativeSetBridgeHandler extends BridgeHandler {

    public static final OpenNativeSetBridgeHandler INSTANCE = new OpenNativeSetBridgeHandler();

    private OpenNativeSetBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        // A package URI built from the context's package name selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
        function.onCallBack(successResponse(""));
        return true;
    }
}
