/*
 * Opens a QR scan for the page after asking for camera and storage permissions. For the open-scan
 * action, handler requests the permissions through EasyPermissions. When all of them are granted
 * it starts ScanHelper.scan, which returns the result as a success or a cancel as an error.
 * handler returns true on every path, and exceptions are reported both to the page and to
 * CrashReport.
 */
package com.lb.webcore.handler;

import android.Manifest;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.telrenor.scanlib.ScanHelper;
import com.easy.permissions.EasyPermissionInterceptor;
import com.easy.permissions.EasyPermissions;
import com.easy.permissions.OnPermissionCallback;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebConstant;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 调起摄像头进行扫描并获取二维码的结果信息。
 */
public class ScanBridgeHandler extends BridgeHandler {

    private ScanBridgeHandler() {
    }

    public static ScanBridgeHandler INSTANCE = new ScanBridgeHandler();

    /**
     * @param handlerName   页面调用的动作名
     * @param webView       用于显示H5应用于原生交互示例(一般场景下不使用)
     * @param parameterJson 用于传递参数
     * @param callBack      用于回传参数
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameterJson, CallBackFunction callBack) {
        try {
            JSONObject json = JSONObject.parseObject(parameterJson);
            // The JSON is parsed for every handler name, so malformed JSON reaches the catch even
            // when no scan would start.
            boolean isSelfHandler = json.getBooleanValue("isSelfHandler");

            // Any other handler name skips the permission request and sends no callback.
            if (handlerName.equals(WebConstant.HANDLER_OPEN_SCAN)) {
                // Scanning starts only when all three permissions are granted. A partial grant or
                // a denial answers JS with an error.
                EasyPermissions.with(context).permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).interceptor(new EasyPermissionInterceptor()).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // When all is false, this branch sends nothing to the page.
                        if (all) {
                            ScanHelper.getInstance().scan(context, true, new ScanHelper.ScanCallback() {
                                @Override
                                public void onScanResult(String result) {
                                    callBack.onCallBack(successResponse(result));
                                }

                                @Override
                                public void onScanCancel() {
                                    callBack.onCallBack(errorResponse("扫码取消"));
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        callBack.onCallBack(errorResponse("权限被拒绝"));
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callBack.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
        }
        return true;
    }

}
