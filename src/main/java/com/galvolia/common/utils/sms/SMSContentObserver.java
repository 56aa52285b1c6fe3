package com.galvolia.common.utils.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox; when a message with a verification code arrives, the code (4 to 8
 * digits) goes to the handler as Message.obj.
 */
public class SMSContentObserver extends ContentObserver {
    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");
    private final Activity activity;
    private final Handler handler;
    private String lastCode;

    public SMSContentObserver(Activity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        try (Cursor cursor = activity.getContentResolver().query(INBOX, new String[]{"body"}, null, null, "date desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            Matcher matcher = CODE.matcher(cursor.getString(0));
            if (matcher.find() && !matcher.group(1).equals(lastCode)) {
                lastCode = matcher.group(1);
                handler.sendMessage(Message.obtain(handler, 0, lastCode));
            }
        }
    }
}
