/*
 * Checks the update server for a newer app version when the web page asks, and shows the update
 * dialog when one is offered. handler sends an asynchronous GET with the app id and current
 * version name, then returns true at once; the reply is handled later in onReqSuccess. The
 * CallBackFunction is never called, so the page gets no answer on any path, and the outcome
 * appears only as a dialog.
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

import java.util.HashMap;

public class VersionUpgradeBridgeHandler extends BridgeHandler {
    public static final VersionUpgradeBridgeHandler INSTANCE = new VersionUpgradeBridgeHandler();

    private VersionUpgradeBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        HashMap<String, String> params = new HashMap<>();
        params.put("applicationId", AppUpdateConfig.AppId);
        params.put("version", AppUtils.getAppVersionName());
        // The first argument is a fixed text label handed to SimpleRequestManager; the URL and the
        // applicationId value come from AppUpdateConfig.
        SimpleRequestManager.getInstance().requestGetByAsync("\u4ea4\u4e92\u5347\u7ea7", AppUpdateConfig.AppUpdateUrl, params, new SimpleRequestManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                JSONObject obj = JSONObject.parseObject(result);
                JSONObject data = obj.getJSONObject("data");
                // A reply without data offers no update.
                if (data == null) {
                    return;
                }
                String downloadUrl = data.getString("downloadUrl");
                String description = data.getString("description");
                String version = data.getString("version");
                // getBooleanValue yields false when the field is missing, so a reply without
                // updateAvailable counts as no update.
                boolean updateAvailable = data.getBooleanValue("updateAvailable");
                String updateStrategy = data.getString("updateStrategy");
                if (updateAvailable) {
                    // updateApp is given the installed and the offered version names. The dialog
                    // appears only when both the server flag and this call return true.
                    if (AppUpdateManager.getInstance().updateApp(AppUtils.getAppVersionName(), version)) {
                        AppUpdateManager.getInstance().showUpdateDialog(downloadUrl, description, version, updateStrategy);
                    }
                }
            }

            @Override
            public void onReqFailedWithError(int code, Throwable error, String errorMsg) {
            }
        });
        return true;
    }
}
