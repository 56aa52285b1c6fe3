package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK (not served): a message for the app that shows no notification.
 */
public class CustomMessage {
}
