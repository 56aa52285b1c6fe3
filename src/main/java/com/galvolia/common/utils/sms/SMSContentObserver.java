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
    /**
     * A run of 4 to 8 digits not touching other digits, so an 11-digit number yields no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");
    /**
     * The lazy \D*? takes the first 4 to 8 digit run after the keyword, skipping punctuation
     * between them.
     */
    private static final Pattern CODE_AFTER_WORD = Pattern.compile("(?:验证码|校验码|code)\\D*?(\\d{4,8})(?!\\d)", Pattern.CASE_INSENSITIVE);
    private final Activity activity;
    private final Handler handler;
    /**
     * onChange can fire more than once for one message. An identical code is sent only once in a
     * row.
     */
    private String lastCode;

    public SMSContentObserver(Activity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only the newest inbox row is read, sorted by date descending.
        try (Cursor cursor = activity.getContentResolver().query(INBOX, new String[]{"body"}, null, null, "date desc")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // Where the message names the code, the digits after that word win over earlier ones.
            String body = cursor.getString(0);
            Matcher matcher = CODE_AFTER_WORD.matcher(body);
            // matcher is reassigned inside the expression so that group(1) reads whichever matcher
            // found the code.
            boolean found = matcher.find() || (matcher = CODE.matcher(body)).find();
            if (found && !matcher.group(1).equals(lastCode)) {
                lastCode = matcher.group(1);
                // what is 0 and the code string is Message.obj.
                handler.sendMessage(Message.obtain(handler, 0, lastCode));
            }
        }
    }
}
