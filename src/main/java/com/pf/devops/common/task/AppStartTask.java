/*
 * Reports app-start metrics to the SDK server on a background thread. doInBackground sends one
 * form POST of device, app, network and user fields to the server URL plus
 * "/analysis/app/startLog". Any exception it throws reaches onFail, which only logs it. The
 * response body is read and logged when the status is 200 and is not otherwise used, so a failed
 * report has no effect on the caller.
 */
package com.pf.devops.common.task;

import android.os.Build;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.HttpsUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.pf.devops.common.utils.SystemDeviceVerUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppStartTask extends ThreadUtils.Task<Integer> {
    private static final String TAG = "AppStartTask";

    /**
     * Always yields 0 when appStart returns. Errors propagate as throwables to onFail instead of
     * becoming a result value.
     */
    @Override
    public Integer doInBackground() throws Throwable {
        appStart();
        return 0;
    }

    @Override
    public void onSuccess(Integer result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFail(Throwable t) {
        LogUtils.e(t.toString(), t);
    }

    /**
     * app启动指标上报，异步执行
     */
    private void appStart() throws Exception {
        // Without SDK initialisation there is no server URL, header or user data to send, so the
        // report is skipped silently.
        if (!LBMobileSdk.INSTANCE.sdkIsInit()) {
            return;
        }
        String urlStr = LBMobileSdk.INSTANCE.getServerUrl() + "/analysis/app/startLog";
        LogUtils.d("测试url", urlStr);
        // The shared SDK header is passed to both connection builders, so the HTTP and HTTPS
        // requests carry the same header.
        Map<String, String> header = LBMobileSdk.getCommonRequestHeader();
        HttpURLConnection conn;
        // The scheme of the built URL picks the setup path, and both paths open the connection as
        // a POST.
        if (HttpsUtils.isHttps(urlStr)) {
            conn = HttpsUtils.initHttps(urlStr, "POST", header);
        } else {
            conn = HttpsUtils.initHttp(urlStr, "POST", header);
        }
        // User, IM user and push token come straight from the SDK and may be whatever it holds at
        // this moment.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", AppUtils.getAndroidID());
        params.put("deviceModel", AppUtils.getDeviceName());
        params.put("deviceVersion", SystemDeviceVerUtils.getSystemVersion());
        params.put("appVersionName", AppUtils.getAppVersionName());
        params.put("deviceManufacturer", Build.MANUFACTURER);
        params.put("networkType", NetworkUtils.getNetworkType().getName());
        params.put("networkOperator", NetworkUtils.getNetworkOperatorName());
        params.put("deviceW", AppUtils.getScreenWidth() + "");
        params.put("deviceH", AppUtils.getScreenHeight() + "");
        params.put("userId", LBMobileSdk.INSTANCE.getUserId());
        params.put("imUserId", LBMobileSdk.INSTANCE.getImUserId());
        params.put("pushToken", LBMobileSdk.INSTANCE.getPushToken());

        //将参数转化
        String requestStr = HttpsUtils.map2Url(params);
        // Logs both the raw map and the encoded body, so every field above, including user IDs and
        // the push token, ends up in the log.
        LogUtils.d("测试url", params.toString());
        LogUtils.e(requestStr);
        //开始发送请求
        OutputStream os = conn.getOutputStream();
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        os.write(requestStr.getBytes());
        os.flush();
        os.close();

        // Waits for the server's answer after the body stream is closed.
        int code = conn.getResponseCode();
        // Only an exact 200 has its body read. readLine drops line breaks, so multi-line bodies
        // are joined into one string.
        if (code == 200) {
            //返回值
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder resultSb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                resultSb.append(line);
            }
            LogUtils.d(TAG, resultSb.toString());
            is.close();
            if (conn != null) {
                conn.disconnect();
            }
        } else {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
