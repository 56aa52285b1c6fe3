/*
 * Receives the intents that the WeChat app sends back after a payment and hands them to the WeChat
 * API, which parses them and calls onResp; onResp passes the answer to WXPay. A fresh launch and a
 * relaunch of the running activity both go through handle, and the screen closes at once.
 */
package com.example.cy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvolia.pay.wechatpay.wxpay.WXPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where the WeChat app returns a payment's answer (it looks for this class by name); the answer
 * goes to WXPay.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // With no WeChat API set in WXPay, the intent is dropped and onResp is not called.
        if (WXPay.getInstance().getWXApi() != null) {
            WXPay.getInstance().getWXApi().handleIntent(intent, this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXPay.getInstance().onResp(resp);
    }
}
