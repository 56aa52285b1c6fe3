/*
 * Shared holder of one pending SignatureCallBack; getInstance returns an instance created lazily
 * by the Holder class on first access. openSignature stores the callback and starts
 * SignatureActivity. The activity later calls notifySignatureResult or notifySignatureCancel, and
 * each one invokes the stored callback and then clears it, so it fires at most once.
 */
package com.telrenor.scanlib.signature_board;

import android.content.Context;
import android.content.Intent;

public class SignatureHelper {

    private SignatureCallBack signatureCallBack;

    private static class Holder {
        private static final SignatureHelper instance = new SignatureHelper();
    }

    public SignatureHelper() {

    }

    /**
     * A null context returns without storing the callback, and a new call replaces any callback
     * still pending.
     */
    public void openSignature(Context context, SignatureCallBack callBack) {
        if (context == null) {
            return;
        }
        signatureCallBack = callBack;
        Intent intent = new Intent(context, SignatureActivity.class);
        context.startActivity(intent);
    }

    void notifySignatureResult(String absolutePath,String resultType) {
        if (signatureCallBack != null) {
            signatureCallBack.onSignatureResult(absolutePath,resultType);
            signatureCallBack = null;
        }
    }

    void notifySignatureCancel() {
        if (signatureCallBack != null) {
            signatureCallBack.onSignatureFail();
            signatureCallBack = null;
        }
    }

    public static SignatureHelper getInstance() {
        return Holder.instance;
    }

    public interface SignatureCallBack {
        void onSignatureResult(String absolutePath,String resultType);

        void onSignatureFail();
    }

}
