/*
 * Answers status bar queries from the web page. "getHeight" returns the height given by
 * StatusBarUtil, and "isImmersion" reports "1" or "0" from the status bar mode in the hosting
 * screen's WebViewParamBean. The context must implement IWebCoreUi, and the one INSTANCE serves
 * every caller.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.IWebCoreUi;
import com.lb.webcore.ui.WebViewParamBean;
import com.blankj.utilcode.util.StringUtils;
import com.galvolia.common.utils.StatusBarUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @filename: StatusBarBridgeHandler
 * @describe: Status bar handler
 */
public class StatusBarBridgeHandler extends BridgeHandler {

    private StatusBarBridgeHandler() {
    }

    public static StatusBarBridgeHandler INSTANCE = new StatusBarBridgeHandler();

    @Override
    public boolean handler(Context context, WebView view, String handlerName, String data,
                           CallBackFunction function) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.getString("type");

            //type is required
            if (StringUtils.isEmpty(type)) {
                // Reached only when "type" exists but is an empty string; a missing key makes
                // getString throw instead.
                function.onCallBack(errorResponse("type \u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a"));
                return true;
            }
            // This check runs before type is examined, so even getHeight fails when the context is
            // not an IWebCoreUi. The ClassCastException escapes handler, because the catch below
            // takes only JSONException.
            if (!(context instanceof IWebCoreUi)) {
                throw new ClassCastException("WebView context\u7c7b\u578b\u4e0d\u6b63\u786e\uff01");
            }
            IWebCoreUi uiAdapter = (IWebCoreUi) context;
            if (type.equals("getHeight")) {
                function.onCallBack(successResponse(StatusBarUtil.getStatusBarHeight(context)));
            } else if (type.equals("isImmersion")) {
                int statusBarMode = uiAdapter.getWebViewParams().getStatusBarShowMode();
                // STATUSBAR_DEFAULT and STATUSBAR_TRANSPARENT both count as immersive and give
                // "1"; any other mode gives "0". Type values other than these two get no reply.
                function.onCallBack(successResponse((statusBarMode == WebViewParamBean.STATUSBAR_DEFAULT
                        || statusBarMode == WebViewParamBean.STATUSBAR_TRANSPARENT ? 1 : 0) + ""));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception message is sent as is, not wrapped by errorResponse.
            function.onCallBack(e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return true;
    }
}
