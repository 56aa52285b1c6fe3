/*
 * Starts a WeChat Pay or Alipay payment when the page asks for one. handler reads the orderInfo
 * string from the JSON parameter and uses the handler name to choose wxPay or aliPay. Each of
 * those builds its own pay-info object and passes it to LuBanPay.pay with a callback. Each
 * callback outcome maps to one response: success sends a fixed success text, failed sends the SDK
 * message, and cancel sends a fixed cancel text. Parse and launch errors are caught, reported to
 * the page and to CrashReport, and make handler return false.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.ui.WebConstant;
import com.galvolia.pay.LuBanPay;
import com.galvolia.pay.alipay.AliPay;
import com.galvolia.pay.alipay.AlipayInfo;
import com.galvolia.pay.callback.IPayCallback;
import com.galvolia.pay.wechatpay.wxpay.WXPay;
import com.galvolia.pay.wechatpay.wxpay.WXPayInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 支付处理
 */
public class PayBridgeHandler extends BridgeHandler {

    private PayBridgeHandler() {
    }

    /**
     * Single shared instance; the constructor is private, so this is the only object the bridge
     * can register.
     */
    public static final BridgeHandler INSTANCE = new PayBridgeHandler();

    /**
     * @param handlerName   页面调用的动作名
     * @param webView       用于显示H5应用于原生交互示例(一般场景下不使用)
     * @param parameter     用于传递参数
     * @param callBack      用于回传参数
     */
    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String parameter, CallBackFunction callBack) {
        try {
            // Malformed JSON throws here and is answered by the catch block below with the
            // exception message.
            JSONObject jsonObject = JSONObject.parseObject(parameter);
            String orderInfo = jsonObject.getString("orderInfo");
            // A handler name matching neither pay constant does nothing, sends no callback, and still
            // returns true.
            if (handlerName.equals(WebConstant.HANDLER_WX_PAY))
                wxPay(context, orderInfo, callBack);
            else if (handlerName.equals(WebConstant.HANDLER_ALI_PAY))
                aliPay(context, orderInfo, callBack);
        } catch (Throwable e) {
            // Catching Throwable also covers the ClassCastException thrown when context is not an
            // Activity inside aliPay or wxPay, so the page gets an error instead of the call
            // failing outward.
            e.printStackTrace();
            callBack.onCallBack(errorResponse(e.getMessage()));
            CrashReport.postCatchedException(e);
            return false;
        }
        // The payment result reaches the page only through callBack; true only means the request
        // was handed to the pay SDK.
        return true;
    }

    private void aliPay(Context context, String orderInfo, CallBackFunction callBack) {
        AliPay aliPay = new AliPay();
        // Alipay takes orderInfo unchanged as its order string, while wxPay parses the same field
        // as a nested JSON object.
        AlipayInfo aliPayInfo = new AlipayInfo();
        aliPayInfo.setOrderInfo(orderInfo);
        LuBanPay.pay(aliPay, (Activity) context, aliPayInfo, new IPayCallback() {
            @Override
            public void success() {
                callBack.onCallBack(successResponse("支付成功"));
            }

            @Override
            public void failed(int code, String msg) {
                // Only the SDK message is passed to the page; the numeric code is dropped.
                callBack.onCallBack(errorResponse(msg));
            }

            @Override
            public void cancel() {
                callBack.onCallBack(errorResponse("支付取消"));
            }
        });
    }

    private void wxPay(Context context, String orderInfo, CallBackFunction callBack) {
        // Here orderInfo must itself be JSON text. Its keys mix spellings (appId, partnerid,
        // noncestr, prepayId) and must match exactly, because getString returns null for a missing
        // key and that null is set on the pay info.
        JSONObject json = JSON.parseObject(orderInfo);
        // WXPay comes from getInstance, unlike AliPay, which is created anew for every call.
        WXPay wxPay = WXPay.getInstance();
        WXPayInfo wxPayInfo = new WXPayInfo();
        wxPayInfo.setTimestamp(json.getString("timestamp"));
        wxPayInfo.setSign(json.getString("sign"));
        wxPayInfo.setPrepayId(json.getString("prepayId"));
        wxPayInfo.setPartnerid(json.getString("partnerid"));
        wxPayInfo.setAppid(json.getString("appId"));
        wxPayInfo.setNonceStr(json.getString("noncestr"));
        wxPayInfo.setPackageValue(json.getString("package"));
        LuBanPay.pay(wxPay, (Activity) context, wxPayInfo, new IPayCallback() {
            @Override
            public void success() {
                callBack.onCallBack(successResponse("支付成功"));
            }

            @Override
            public void failed(int code, String msg) {
                callBack.onCallBack(errorResponse(msg));
            }

            @Override
            public void cancel() {
                callBack.onCallBack(errorResponse("支付取消"));
            }
        });
    }

}
