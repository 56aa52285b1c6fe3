/*
 * Turns connectivity broadcasts into a short status text for an optional callback. No active
 * network, Wi-Fi and mobile data each produce their own message.
 */
package com.example.cy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private CallBackWork callBackWork;
    private String typeName = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection. Any network type other than Wi-Fi or mobile,
        // such as ethernet, reports nothing and leaves typeName unchanged.
        if (networkInfo == null) {
            typeName = "当前无网络连接";
            if (callBackWork != null) {
                callBackWork.callBack(typeName);
            }
            return;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            typeName = "当前正在使用wifi";
            if (callBackWork != null) {
                callBackWork.callBack(typeName);
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            typeName = "当前正在使用数据";
            if (callBackWork != null) {
                callBackWork.callBack(typeName);

            }
        }
    }

    /**
     * Until a callback is set, or after it is set to null, broadcasts are still checked but
     * nothing is reported.
     */
    public void setCallBackNetWork(CallBackWork workCallBack) {
        this.callBackWork = workCallBack;
    }

    public interface CallBackWork {
        void callBack(String data);
    }
}
