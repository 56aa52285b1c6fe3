/*
 * Asks the update server, using this app's id and current version name, whether a newer version
 * exists, and reports the result to the page. A reply with a "data" object yields JSON holding the
 * current version and either the download URL with an optional- or forced-update label, or a
 * no-new-version label. A reply without "data", or a failed request, yields an error carrying the
 * version name followed by "-0". After the JSON answer, the same callback is invoked again with
 * "1" or "0".
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.galvolia.appupgradelib.AppUpdateConfig;
import com.galvolia.appupgradelib.AppUpdateManager;
import com.blankj.utilcode.util.AppUtils;
import com.galvolia.http.SimpleRequestManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

/**
 * 交互升级
 */
public class GetWhetherToUpgradeBridgeHandler extends BridgeHandler {
    public static final GetWhetherToUpgradeBridgeHandler INSTANCE = new GetWhetherToUpgradeBridgeHandler();
    private GetWhetherToUpgradeBridgeHandler(){}
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction
            function) {

        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("applicationId", AppUpdateConfig.AppId);
            hashMap.put("version", AppUtils.getAppVersionName());
            SimpleRequestManager.getInstance().
                    requestGetByAsync(
                            "交互升级",
                            AppUpdateConfig.AppUpdateUrl,
                            hashMap, new SimpleRequestManager.ReqCallBack<String>() {
                                @Override
                                public void onReqSuccess(String result) {
                                    JSONObject root = JSONObject.parseObject(result);
                                    JSONObject data = root.getJSONObject("data");
                                    if (data == null) {
                                        // A reply without a "data" object goes through the failure
                                        // path, so the page gets the same error reply as for a
                                        // failed request.
                                        onReqFailedWithError(0, null, result);
                                        return;
                                    }
                                    String version = data.getString("version");
                                    boolean updateAvailable = data.getBooleanValue("updateAvailable");
                                    String updateStrategy = data.getString("updateStrategy");
                                    String downloadUrl = data.getString("downloadUrl");
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("appVersion", AppUtils.getAppVersionName());
                                    if (updateAvailable) {
                                        jsonObject.put("fileDownUrl", downloadUrl);
                                        // A strategy other than "OPTIONAL" or "FORCE" sends no
                                        // JSON answer; only the later "1" or "0" is sent.
                                        if ("OPTIONAL".equals(updateStrategy)) {
                                            jsonObject.put("updateType", "非强制更新");
                                            function.onCallBack(successResponse(jsonObject));
                                        } else if ("FORCE".equals(updateStrategy)) {
                                            jsonObject.put("updateType", "强制更新");
                                            function.onCallBack(successResponse(jsonObject));
                                        }
                                    } else {
                                        jsonObject.put("updateType", "未发现新版本");
                                        function.onCallBack(successResponse(jsonObject));
                                    }
                                    // The && short-circuits, so updateApp is consulted only when
                                    // the server reports an update. Its result, comparing the
                                    // current version against the server's version, picks "1" or
                                    // "0".
                                    boolean updateApp = updateAvailable && AppUpdateManager.getInstance().updateApp(AppUtils.getAppVersionName(),
                                            version);
                                    if (updateApp) {
                                        function.onCallBack(successResponse("1"));
                                    } else {
                                        function.onCallBack(successResponse("0"));
                                    }
                                }

                                @Override
                                public void onReqFailedWithError(int errorCode, Throwable e, String msg) {
                                    function.onCallBack(errorResponse(AppUtils.getAppVersionName()+"-" + "0"));
                                }
                            }
                    );
        } catch (Exception e) {
            // An exception while building the request is only logged and reported to crash
            // reporting; the page gets no reply.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return true;
    }
}
