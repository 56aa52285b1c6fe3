/*
 * Singleton bridge handler that reports the total cache size string from CacheDataManagerUtil to
 * the page. If computing it throws, it replies with a fixed failure error, and it always returns
 * true.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.utils.CacheDataManagerUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class GetCaCheSizeBridgeHandler extends BridgeHandler {
    private CallBackFunction mFunction;
    public static final GetCaCheSizeBridgeHandler INSTANCE = new GetCaCheSizeBridgeHandler();
    private GetCaCheSizeBridgeHandler(){}

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {
        // The callback is stored in a field, but it is used only within this same call.
        this.mFunction = function;
        try {
            String totalCacheSize = CacheDataManagerUtil.getTotalCacheSize(context);
            mFunction.onCallBack(successResponse(totalCacheSize));
        } catch (Exception e) {
            e.printStackTrace();
            mFunction.onCallBack(errorResponse("获取失败"));
            CrashReport.postCatchedException(e);
        }
        return true;
    }
    /**
     * Decodes Base64 text with the DEFAULT flags; the handler itself does not call it.
     */
    public byte[] base64String2ByteFun(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);

    }
}
