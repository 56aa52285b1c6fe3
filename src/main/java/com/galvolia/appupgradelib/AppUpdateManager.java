/*
 * Checks a server for a newer app version, prompts the user and downloads the package. A caller
 * sets the application id and check URL, then calls checkAppVersion, which sends the id and
 * installed version name. showUpdateDialog runs only when the reply has updateAvailable set and
 * updateApp also finds the reply's version newer. Confirming in the dialog calls start, which
 * downloads the file. The download callback dismisses the dialog and, under a forced update, runs
 * the check again. appUpdateDialog and mUpdateStrategy are shared between these steps and always
 * refer to the most recently shown dialog.
 */
package com.galvolia.appupgradelib;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.galvolia.http.SimpleRequestManager;
import com.galvolia.http.download.DownloadException;
import com.galvolia.http.download.DownloadImpl;
import com.galvolia.http.download.DownloadListenerAdapter;
import com.galvolia.http.download.Extra;

import java.util.HashMap;

public class AppUpdateManager {
    /**
     * Passed as the request tag for the version check.
     */
    private final String TAG = "AppUpdateManager";
    private AppUpdateDialog appUpdateDialog;
    private String appInformationId;
    private String updateUrl;
    //升级策略
    private String mUpdateStrategy;
    /**
     * Only the failure path reads the check type: a manual check shows the error, while a silent
     * one stays quiet.
     */
    public static int CHECK_TYPE_SILENT = 1;//静默检测
    public static int CHECK_TYPE_MANUAL = 2;//手动检测

    /**
     * The nested holder class is loaded only on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe without locking.
     */
    private static class Holder {
        private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    }

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The setters return this so they can be chained, as the forced-update recheck does.
     */
    public AppUpdateManager setAppInformationId(String appInformationId) {
        this.appInformationId = appInformationId;
        return this;
    }

    public AppUpdateManager setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
        return this;
    }

    /**
     * @param checkType 检查类型
     * @apiNote 版本检测更新 (checkType：静默检测为1，手动检测为2)
     */
    public void checkAppVersion(final int checkType) {
        // Without an id no request is sent, and the toast appears even for a silent check.
        if (TextUtils.isEmpty(appInformationId)) {
            ToastUtils.showShort("appInformationId参数未设置！！");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("applicationId", appInformationId);
        map.put("version", AppUtils.getAppVersionName());
        SimpleRequestManager.getInstance().requestGetByAsync(TAG, updateUrl, map, new SimpleRequestManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                JSONObject json = JSONObject.parseObject(result);
                JSONObject data = json.getJSONObject("data");
                // A reply without data offers no update.
                if (data == null) {
                    return;
                }
                String downloadUrl = data.getString("downloadUrl");
                String description = data.getString("description");
                String version = data.getString("version");
                boolean updateAvailable = data.getBooleanValue("updateAvailable");
                String updateStrategy = data.getString("updateStrategy");
                // Both tests must pass: for example, updateAvailable true with version "1.2.0"
                // while "1.3.0" is installed shows nothing.
                if (updateAvailable && updateApp(AppUtils.getAppVersionName(), version)) {
                    showUpdateDialog(downloadUrl, description, version, updateStrategy);
                }
            }

            @Override
            public void onReqFailedWithError(int errorCode, Throwable throwable, String msg) {
                if (checkType == CHECK_TYPE_MANUAL) {
                    ToastUtils.showShort(throwable.getMessage());
                    LogUtils.e(throwable.getMessage());
                }
            }

        });
    }

    public void showUpdateDialog(String downloadUrl, String description, String version, String updateStrategy) {
        // With no screen in front to show it on, the dialog waits for the next check.
        FragmentActivity top = (FragmentActivity) ActivityUtils.getTopActivity();
        // Showing a fragment after its activity has saved state would throw, so the prompt is
        // skipped instead.
        if (top == null || top.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Overwritten on every call; the download callback reads whichever dialog and strategy
        // were set last.
        mUpdateStrategy = updateStrategy;
        appUpdateDialog = AppUpdateDialog.newInstance(description, version, updateStrategy);
        appUpdateDialog.show(top.getSupportFragmentManager(), "AppUpdateDialog");
        // The listeners are attached after show(), which works because the dialog reads them only
        // when a button is clicked.
        appUpdateDialog.setOnClickConfirm(v -> {
            start(downloadUrl);
        });

        appUpdateDialog.setOnClickCancel(v -> {

        });
    }

    private void start(String downloadUrl) {
        // Uses the application context instead of the top activity.
        DownloadImpl.getInstance(Utils.getApp())
                .url(downloadUrl)
                .setEnableIndicator(false)
                .autoOpenIgnoreMD5()
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);
                    }

                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        // Only a DownloadException produces a toast; other failures and successful
                        // downloads go straight on to closing the dialog.
                        if (throwable instanceof DownloadException) {
                            DownloadException downloadException = (DownloadException) throwable;
                            int code = downloadException.getCode();
                            ToastUtils.showShort(downloadException.getMsg());

                        }
                        //下载结束,关闭弹框: a failed download too, since the dialog's buttons are gone
                        appUpdateDialog.dismiss();
                        if (mUpdateStrategy.equals("FORCE")){
                            //强制更新时重新检测版本, so a failed download can be tried again
                            AppUpdateManager.getInstance()
                                    .setUpdateUrl(AppUpdateConfig.AppUpdateUrl)
                                    .setAppInformationId(AppUpdateConfig.AppId)
                                    .checkAppVersion(AppUpdateManager.CHECK_TYPE_MANUAL);
                        }
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }

    /**
     * Compares dotted numeric versions segment by segment and returns true only when appVersion is
     * strictly newer. For example, current "1.2" and app "1.2.1": current is padded to "1.2.0",
     * then 1=1, 2=2, 1>0 gives true.
     */
    public boolean updateApp(String currentVersion, String appVersion) {
        String[] currentVersions = currentVersion.split("\\.");
        String[] appVersions = appVersion.split("\\.");
        // Padding happens only when the current version is shorter. If it is longer, extra
        // trailing segments are ignored, so "1.2.1" against "1.2" compares equal and gives false.
        if (currentVersions.length < appVersions.length) {
            int num = appVersions.length - currentVersions.length;
            for (int i = 0; i < num; i++) {
                currentVersion += ".0";
            }
            currentVersions = currentVersion.split("\\.");
        }
        try {
            // The loop covers only the app version's segments; the first unequal pair decides, and
            // all-equal falls through to false.
            for (int i = 0; i < appVersions.length; i++) {
                int nowVer = Integer.parseInt(appVersions[i]);
                int clientVer = Integer.parseInt(currentVersions[i]);
                if (nowVer > clientVer) {
                    return true;
                } else if (nowVer < clientVer) {
                    return false;
                }
            }
        } catch (Exception e) {
            // A non-numeric segment such as "2-beta" throws here and ends in false, so no update
            // is offered.
            e.printStackTrace();
        }
        return false;
    }
}
