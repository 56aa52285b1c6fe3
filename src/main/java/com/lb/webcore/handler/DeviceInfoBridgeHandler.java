/*
 * Answers a device-information request with one JSON object: screen width and height,
 * manufacturer, model, SDK version name, a network label and the SIM operator, wrapped in
 * successResponse. It acts only when the handler name equals WebConstant.HANDLER_DEVICE_INFO; any
 * other name is ignored without a reply.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebConstant;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 获取设备信息
 */

public class DeviceInfoBridgeHandler extends BridgeHandler {

    public static final DeviceInfoBridgeHandler INSTANCE = new DeviceInfoBridgeHandler();

    private DeviceInfoBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        try {
            if (handlerName.equals(WebConstant.HANDLER_DEVICE_INFO)) {
                getDeviceInfo(function);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            function.onCallBack(errorResponse(throwable.getMessage()));
            CrashReport.postCatchedException(throwable);
        }
        // Returns false in every case, unlike the other handlers here, even after a reply has been
        // sent.
        return false;
    }

    private void getDeviceInfo(CallBackFunction function) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("screenWidth", ScreenUtils.getScreenWidth());
        jsonObject.put("screenHeight", ScreenUtils.getScreenHeight());
        jsonObject.put("brand", DeviceUtils.getManufacturer());
        jsonObject.put("model", DeviceUtils.getModel());
        jsonObject.put("version", DeviceUtils.getSDKVersionName());
        jsonObject.put("netInfo", getNetWorkName());
        jsonObject.put("operatorType", PhoneUtils.getSimOperatorByMnc());
        function.onCallBack(successResponse(jsonObject));
    }


    /**
     * Maps the utility library's network type to a short label: Wi-Fi, 2G to 5G and Ethernet each
     * have their own text, for example NETWORK_4G gives "4g", and any other type becomes "未知".
     */
    private String getNetWorkName() {
        String netWorkName = "";
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if (networkType.equals(NetworkUtils.NetworkType.NETWORK_WIFI)) {
            netWorkName = "wifi";
        } else if (networkType.equals(NetworkUtils.NetworkType.NETWORK_2G)) {
            netWorkName = "2g";
        } else if (networkType.equals(NetworkUtils.NetworkType.NETWORK_3G)) {
            netWorkName = "3g";
        } else if (networkType.equals(NetworkUtils.NetworkType.NETWORK_4G)) {
            netWorkName = "4g";
        } else if (networkType.equals(NetworkUtils.NetworkType.NETWORK_5G)) {
            netWorkName = "5g";
        } else if (networkType.equals(NetworkUtils.NetworkType.NETWORK_ETHERNET)) {
            netWorkName = "以太网";
        } else {
            netWorkName = "未知";
        }
        return netWorkName;
    }


}
