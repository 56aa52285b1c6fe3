/*
 * Bridge handler that opens the signature pad through SignatureHelper and answers the page later
 * from its callback: a result sends the path and result type as a JSON object, a failure sends an
 * error.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.telrenor.scanlib.signature_board.SignatureHelper;

/**
 * 签名板：打开签名界面，返回签名图片(base64，resultType "signture")或所选图片路径(resultType "openImgFile")
 */
public class OpenSignatureBridgeHandler extends BridgeHandler {

    public static final OpenSignatureBridgeHandler INSTANCE = new OpenSignatureBridgeHandler();

    private OpenSignatureBridgeHandler() {
    }

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        SignatureHelper.getInstance().openSignature(context, new SignatureHelper.SignatureCallBack() {
            @Override
            public void onSignatureResult(String absolutePath, String resultType) {
                // Both fields are passed through as the helper gives them.
                JSONObject result = new JSONObject();
                result.put("absolutePath", absolutePath);
                result.put("resultType", resultType);
                function.onCallBack(successResponse(result));
            }

            @Override
            public void onSignatureFail() {
                function.onCallBack(errorResponse("签名取消"));
            }
        });
        // Returns at once; the page's callback runs only when the signature screen reports back.
        return true;
    }
}
