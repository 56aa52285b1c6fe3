/*
 * Runs the Alipay SDK's blocking payment call on a new thread and hands the outcome to
 * IPayCallback on the main thread, so callers may update views from any callback.
 */
package com.galvolia.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.galvolia.pay.callback.IPayCallback;

import java.util.Map;

/**
 * Pays an order through the Alipay SDK: status 9000 is paid, 6001 cancelled, anything else a
 * failure with Alipay's code and message.
 */
public class AliPay {

    public void pay(Activity activity, AlipayInfo info, IPayCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // payV2 blocks until Alipay answers, which is why it cannot run on the calling thread.
            Map<String, String> result = new PayTask(activity).payV2(info.getOrderInfo(), true);
            String status = result.get("resultStatus");
            main.post(() -> {
                if ("9000".equals(status)) {
                    callback.success();
                } else if ("6001".equals(status)) {
                    callback.cancel();
                } else {
                    int code;
                    try {
                        // A missing status also lands in the catch, because parseInt throws
                        // NumberFormatException on null, giving code -1.
                        code = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                    String memo = result.get("memo");
                    // A null or empty memo is replaced by a generic failure text.
                    callback.failed(code, memo == null || memo.isEmpty() ? "支付失败" : memo);
                }
            });
        }).start();
    }
}
