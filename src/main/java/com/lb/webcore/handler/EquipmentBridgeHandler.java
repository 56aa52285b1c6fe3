/*
 * Returns the device OAID from OAIDUtil to JavaScript as a success response and also writes it to
 * the debug log.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.common.component.oaid.OAIDUtil;

/**
 * 获取设备标识OAID
 */

public class EquipmentBridgeHandler extends BridgeHandler {
    public static final EquipmentBridgeHandler INSTANCE = new EquipmentBridgeHandler();

    private EquipmentBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        function.onCallBack(successResponse(OAIDUtil.getOAID()));
        // OAIDUtil.getOAID is called again here instead of reusing the value already sent.
        Log.d("设备标识", OAIDUtil.getOAID());
        return true;
    }
}
