package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for the JPush SDK (not served): the service the push service calls back, one method a
 * push event; the app's subclass overrides those it needs.
 */
public class JPushMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }
}
