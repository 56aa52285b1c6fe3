package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK (not served): a notification the push service showed.
 */
public class NotificationMessage {
    public String notificationExtras;
}
