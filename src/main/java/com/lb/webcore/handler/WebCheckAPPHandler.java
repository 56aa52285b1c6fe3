/*
 * Tells the web page which of a list of package names are installed. handlerJsMessage, the
 * ChainBridgeHandler entry point, parses data as a JSON array of names. It answers with an object
 * that maps each name to "1" or "0".
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * @describe: Checks whether the given packages are installed ("1"/"0" per package)
 */
public class WebCheckAPPHandler extends ChainBridgeHandler {

    private static WebCheckAPPHandler checkAPPHandler = new WebCheckAPPHandler();

    public static WebCheckAPPHandler getInstance() {
        return checkAPPHandler;
    }


    @Override
    public boolean handlerJsMessage(Context context, WebView view, String handlerName, String data, CallBackFunction function) {

        try {
            // Example: ["com.a","com.b"] with only com.a installed gives
            // {"com.a":"1","com.b":"0"}. A repeated name keeps a single key, and a null parse
            // result gives an empty object.
            JSONArray paramArr = JSONArray.parseArray(data);
            JSONObject resultObj = new JSONObject();
            if (paramArr != null) {
                for (int i = 0; i < paramArr.size(); i++) {
                    String pack = paramArr.getString(i);
                    resultObj.put(pack, isAppInstalled(context.getApplicationContext(), pack));
                }
            }
            function.onCallBack(successResponse(resultObj.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
            // False is returned only here, after a parse or lookup failure has already been
            // answered with errorResponse.
            return false;
        }
        return true;
    }

    private String isAppInstalled(Context context, String pkgName) {
        // An empty or null name is reported as "0" without asking AppUtils.
        if (StringUtils.isEmpty(pkgName)) {
            return "0";
        }
        return AppUtils.isAppInstalled(pkgName) ? "1" : "0";
    }
}
