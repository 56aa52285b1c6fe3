/*
 * Extends a shared list of allowed API names with the entries configured locally for the appId
 * sent from JavaScript. The configuration is a string in SPUtils' default store under
 * "apiSecurityLocalHost", parsed into a map from appId to a list of names. As a ChainBridgeHandler
 * it always consumes the message, and it replies once through the callback with success or an
 * error text.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.SPUtils;
import com.galvolia.common.utils.GsonUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按appId从本地配置中取出接口列表，追加到接口白名单
 */

public class ApiSecurityBridgeHandler extends ChainBridgeHandler {
    private static final ApiSecurityBridgeHandler sApiSecurityBridgeHandler = new ApiSecurityBridgeHandler();

    public static ApiSecurityBridgeHandler getInstance() {
        return sApiSecurityBridgeHandler;
    }

    /**
     * Set from outside through the setter and appended to in place, so it must be a mutable list;
     * nothing here removes entries or skips duplicates, so repeated calls for one appId add the
     * same names again.
     */
    private List<String> apiSecurityList;

    public void setApiSecurityList(List<String> apiSecurityList) {
        this.apiSecurityList = apiSecurityList;
    }

    @Override
    public boolean handlerJsMessage(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        handleApiSecurity(data, function);
        return true;
    }

    private void handleApiSecurity(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing appId gives the empty string, which is then looked up as a key like any
            // other.
            String appId = jsonObject.optString("appId");
            jsonObject.optString("appSecret");

            String token = SPUtils.getInstance().getString("apiSecurityLocalHost");

            Map<String, List<String>> localMap = GsonUtil.gsonToMaps(token);
            if (localMap == null){
                function.onCallBack(errorResponse("配置错误！"));
                return;
            }
            List<String> localApiList = localMap.get(appId);
            if (localApiList != null){
                if (apiSecurityList != null){
                    apiSecurityList.addAll(localApiList);
                    function.onCallBack(successResponse(""));
                }else {
                    function.onCallBack(errorResponse("系统异常！"));
                }
            }else {
                function.onCallBack(errorResponse("配置错误！"));
            }


        } catch (Throwable throwable) {
            throwable.printStackTrace();
            function.onCallBack(errorResponse(throwable.getMessage()));
            // Any failure, including data that is not JSON or an addAll on a list that cannot
            // grow, is reported to Bugly and its message returned as the error.
            CrashReport.postCatchedException(throwable);
        }
    }

}
