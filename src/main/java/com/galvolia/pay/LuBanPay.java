/*
 * Overloads pick the payment service by the type of its payment object, and each forwards the
 * activity, order info and callback to that object's pay.
 */
package com.galvolia.pay;

import android.app.Activity;

import com.galvolia.pay.alipay.AliPay;
import com.galvolia.pay.alipay.AlipayInfo;
import com.galvolia.pay.callback.IPayCallback;
import com.galvolia.pay.wechatpay.wxpay.WXPay;
import com.galvolia.pay.wechatpay.wxpay.WXPayInfo;

/**
 * Starts a payment with the chosen payment service.
 */
public class LuBanPay {

    /**
     * Results reach the caller only through the callback.
     */
    public static void pay(AliPay pay, Activity activity, AlipayInfo info, IPayCallback callback) {
        pay.pay(activity, info, callback);
    }

    public static void pay(WXPay pay, Activity activity, WXPayInfo info, IPayCallback callback) {
        pay.pay(activity, info, callback);
    }
}
