/*
 * Answers a page request for the device location. It checks coarse and fine location permission
 * and asks for it when missing. It then confirms that GPS or network location is switched on and
 * requests a one-shot fix through BaiDuUtils. A fix is accepted only with an address and non-zero
 * latitude and longitude; otherwise it retries after one second on the main looper, up to three
 * attempts in total. The callback, context, retry counter and messages are instance fields reset
 * on each call, so a new request on the same instance takes over the reply of a pending one. Only
 * contexts implementing IWebCoreUi are served; other contexts get no reply.
 */
package com.lb.webcore.handler;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.easy.permissions.EasyPermissions;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;
import com.lb.webcore.utils.BaiDuUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class GeoLocationHandler extends BridgeHandler {
    private CallBackFunction callBack;
    private Context mContext;
    private LocationManager locationManager;
    private int locationRetryCount;    // 当前重试次数
    private String errorPermissionMsg ; // 定位权限被拒绝时的提示
    private String errorMsgLocService ;// 位置服务未开启时的提示
    private String errorMsg ;  //无法获取有效的位置信息，定位失败
    private static final int MAX_RETRY_COUNT = 3;
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {
        try {
            if (context instanceof IWebCoreUi) {
                this.callBack = function;
                this.mContext = context;
                // Resetting the counter here gives each request its own three attempts.
                locationRetryCount = 0;
                errorPermissionMsg = "无法获取有效的位置信息，定位权限已拒绝";
                errorMsg = "无法获取有效的位置信息，定位失败";
                errorMsgLocService = "无法获取有效的位置信息，位置服务未开启";
                if (EasyPermissions.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LogUtils.i("GeoLocationHandler", "onGeolocationPermissionsShowPromptInternal:" + true);
                    if (isLocServiceEnable(mContext)) {
                        // Permission is already held, so the fix is requested right away without
                        // prompting.
                        getLocationWithRetry();
                    } else {
                        callBack.onCallBack(errorResponse(errorMsgLocService));
                    }
                }else {
                    PermissionUtils.permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (isLocServiceEnable(mContext)) {
                                getLocationWithRetry();
                            } else {
                                callBack.onCallBack(errorResponse(errorMsgLocService));
                            }
                        }
                        @Override
                        public void onDenied() {
                            callBack.onCallBack(errorResponse(errorPermissionMsg));
                        }
                    }).request();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onCallBack(e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return true;
    }

    /**
     * Each attempt builds a fresh JSON object. Repeat attempts re-enter this method from the
     * main-looper Handler.
     */
    private void getLocationWithRetry() {
        try {
            JSONObject jsonObject = new JSONObject();
            BaiDuUtils.getsInstance().initOnceSite(location -> {
                String addrStr = location.getAddrStr();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                LogUtils.d("定位结果 - 地址: " + addrStr + ", 纬度: " + latitude + ", 经度: " + longitude);

                // 验证定位结果是否有效
                if (TextUtils.isEmpty(addrStr) || latitude == 0 || longitude == 0) {
                    LogUtils.d("定位结果无效或为空");

                    // 检查是否达到最大重试次数
                    if (++locationRetryCount < MAX_RETRY_COUNT) {
                        LogUtils.d("第 " + locationRetryCount + " 次重试定位");
                        // 使用Handler延迟重试，避免频繁调用
                        new Handler(Looper.getMainLooper()).postDelayed(() -> getLocationWithRetry(), 1000);
                    } else {
                        LogUtils.d("已达到最大重试次数，定位失败");
                        callBack.onCallBack(errorResponse(errorMsg));
                    }
                    return;
                }

                // 定位成功，返回结果
                jsonObject.put("addrStr",addrStr);
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                callBack.onCallBack(successResponse(jsonObject));
            }, mContext);
        } catch (Exception e) {
            LogUtils.e("启动定位时发生异常: " + e.getMessage());
            callBack.onCallBack(errorResponse(errorMsg));
            CrashReport.postCatchedException(e);
        }
    }
    /**
     * Either provider being enabled is enough; only both being off counts as the service being
     * disabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);        //GPS定位
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);        //网络定位
        if (gps || network) {        //开启任意其中一种都可返回true
            return true;
        }
        return false;
    }
}
