/*
 * Takes a JSON network-trace record sent by the web page over the bridge and stores it through
 * NetTraceDBManager. Before storing, it adds the app version, network type, operator and Android
 * ID. Every caller shares one instance, obtained from getInstance. Each call parses data twice:
 * once as a JSONObject to read elapsedTime, and once through Gson into NetworkTraceBean. The page
 * receives successResponse("") after the insert, or errorResponse if NetTrace is not initialised
 * or any step throws.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.pf.devops.nettrace.NetTrace;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.db.NetTraceDBManager;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * WebView入参{@link NetworkTraceBean}
 */
public class WebHttpLogHandler extends BridgeHandler {
    private static final String TAG = "WebHttpLogHandler";
    private static WebHttpLogHandler webHttpLogHandler = new WebHttpLogHandler();

    private WebHttpLogHandler() {
    }

    public static WebHttpLogHandler getInstance() {
        return webHttpLogHandler;
    }

    @Override
    public boolean handler(Context context, WebView webView, String method,
                           String data, CallBackFunction callBackFunction) {
        // A new counter is created on each call, so getAndIncrement below gives callId 1 every
        // time.
        AtomicLong atomicLong = new AtomicLong(1L);
        try {
            // Returns before any parsing, so the page only sees a fail response carrying this
            // message.
            if (!NetTrace.INSTANCE.isInit()) {
                callBackFunction.onCallBack(errorResponse("NetTrace未初始化"));
                return false;
            }
            // A malformed data string throws here, and the catch reports the exception message as
            // a fail response.
            JSONObject json = new JSONObject(data);
            NetworkTraceBean traceInfo = GsonUtils.fromJson(data, NetworkTraceBean.class);
            traceInfo.setCallId(atomicLong.getAndIncrement());
            traceInfo.setAppVersion(AppUtils.getAppVersionName());
            traceInfo.setNetworkType(NetworkUtils.getNetworkType().name());
            traceInfo.setOperator(NetworkUtils.getNetworkOperatorName());
            traceInfo.setDeviceId(DeviceUtils.getAndroidID());
            // LinkedHashMap keeps insertion order, so totalTime comes before dns. totalTime falls
            // back to 0 when elapsedTime is missing, and dns is always 0.
            LinkedHashMap<String, Long> traceItemMap = new LinkedHashMap<>();
            traceItemMap.put("totalTime", json.optLong("elapsedTime", 0L));
            traceItemMap.put("dns", 0L);
            traceInfo.setTraceItemList(traceItemMap);
            // Logs the fully enriched bean as fastjson JSON at error level.
            LogUtils.e(com.alibaba.fastjson.JSONObject.toJSON(traceInfo).toString());
            NetTraceDBManager.getInstance().insert(traceInfo);
            callBackFunction.onCallBack(successResponse(""));
        } catch (Throwable e) {
            callBackFunction.onCallBack(errorResponse(e.getMessage()));
        }

        // Returns false on every path, including success and the early return.
        return false;
    }


}
