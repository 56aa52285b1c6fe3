/*
 * Receives JPush service callbacks, most of which only write to the log. Opening a notification
 * clears the app badge and starts the main screen with a fixed address. For command results with
 * code 10000, the token and platform are read from the extras.
 */
package com.example.cy.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.example.cy.config.ConfigApp;

public class AppJPushReceiver extends JPushMessageService {
    private static final String TAG = "JIGUANG";

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        Log.e(TAG, "onConnected");
    }


    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e(TAG, "onRegister" + registrationId);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        int sequence = jPushMessage.getSequence();
        int errorCode = jPushMessage.getErrorCode();
        String alias = jPushMessage.getAlias();
        Log.i(TAG, "bieming:" + alias);
    }


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        String extras = notificationMessage.notificationExtras;
        try {
            // A badge number of 0 resets the launcher badge count before the main screen opens.
            JPushInterface.setBadgeNumber(getApplicationContext(), 0);
            ConfigApp.startMain(context, "https://service.example/app");
        } catch (Throwable e) {
            Log.e("JpushReceiver", e.getMessage());
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // Custom messages are only logged, and their content is not read.
        Log.e(TAG, "onMessage");
    }


    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");

        Bundle bundle = intent.getExtras();
        // The action extra is read under JPush's key, and a missing value is only logged.
        String actionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (actionExtra == null) {
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION actionExtra is null");
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        // A null message returns at once, and for code 10000 the token and platform are read only
        // when the extras bundle is present.
        if(cmdMessage==null){
            return;
        }
        int code = cmdMessage.cmd;
        if(code==10000){
            Bundle result = cmdMessage.extra;
            if(result!=null){
                String token = result.getString("token");
                int platform = result.getInt("platform");

            }
        }
    }

}
