/*
 * Sends a signed WeChat Pay order to the WeChat app and keeps the caller's callback in one shared
 * instance until onResp delivers the answer. pay must run before onResp can report anything, since
 * onResp drops answers while no callback is stored. Each callback receives at most one outcome:
 * the stored one is cleared before dispatch, and when pay fails the callback is either never
 * stored or cleared again.
 */
package com.galvolia.pay.wechatpay.wxpay;

import android.app.Activity;

import com.galvolia.pay.callback.IPayCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Pays an order through WeChat: the request goes to the WeChat app, whose answer comes back
 * through the app's WXPayEntryActivity to onResp.
 */
public class WXPay {
    public static final int NOT_INSTALLED = -10;
    private static final WXPay INSTANCE = new WXPay();
    /**
     * Replaced on each pay; null until the first pay.
     */
    private IWXAPI api;
    private IPayCallback callback;

    public static WXPay getInstance() {
        return INSTANCE;
    }

    public IWXAPI getWXApi() {
        return api;
    }

    public void pay(Activity activity, WXPayInfo info, IPayCallback callback) {
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), info.getAppid());
        api.registerApp(info.getAppid());
        // Fails at once without storing the callback, so a later onResp cannot reach it.
        if (!api.isWXAppInstalled()) {
            callback.failed(NOT_INSTALLED, "未安装微信");
            return;
        }
        // Stored before sendReq so that an answer arriving through onResp finds it.
        this.callback = callback;
        PayReq request = new PayReq();
        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId = info.getPrepayId();
        request.packageValue = info.getPackageValue();
        request.nonceStr = info.getNonceStr();
        request.timeStamp = info.getTimestamp();
        request.sign = info.getSign();
        if (!api.sendReq(request)) {
            // Cleared before reporting, so a stray answer for this request is ignored.
            this.callback = null;
            callback.failed(BaseResp.ErrCode.ERR_SENT_FAILED, "支付请求发送失败");
        }
    }

    /**
     * WeChat's answer: 0 paid, -2 cancelled, anything else failed.
     */
    public void onResp(BaseResp resp) {
        if (callback == null || resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        IPayCallback done = callback;
        // Cleared before dispatching, so a duplicate answer, or one arriving while the callback
        // runs, is dropped.
        callback = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            done.success();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            done.cancel();
        } else {
            done.failed(resp.errCode, resp.errStr == null ? "支付失败" : resp.errStr);
        }
    }
}
