/*
 * Clears all cached data, then checks the remaining cache size to decide between a success and a
 * failure reply, each also shown to the user as a short toast.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.utils.CacheDataManagerUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 清理缓存
 */

public class ClearCaCheBridgeHandler extends BridgeHandler {

    public static final ClearCaCheBridgeHandler INSTANCE = new ClearCaCheBridgeHandler();

    private ClearCaCheBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data, CallBackFunction function) {
        CacheDataManagerUtil.clearAllCache(context);
        try {
            // Success is judged only by the size text starting with "0"; text with any other first
            // character, such as "12", counts as cache left behind.
            if (CacheDataManagerUtil.getTotalCacheSize(context).startsWith("0")) {
                function.onCallBack(successResponse("清除缓存成功"));
                ToastUtils.showShort("清除缓存成功");
            } else {
                function.onCallBack(errorResponse("清除缓存失败"));
                ToastUtils.showShort("清除缓存失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack(errorResponse("清除缓存失败"));
            ToastUtils.showShort("清除缓存失败");
            CrashReport.postCatchedException(e);
        }
        return true;
    }

}
