/*
 * Both share methods build an ACTION_SEND intent and pass it to start. start wraps it in the
 * system chooser under a title and launches it in a new task, so any context can start it, not
 * only an activity.
 */
package com.galvolia.common.component.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares text or a file through the system's share sheet.
 */
public class SystemShareHelper {

    public static void shareText(Context context, String text, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, title);
    }

    public static void sharePdfIntent(Context context, Uri fileUri, String extraText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = context.getContentResolver().getType(fileUri);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, extraText);
    }

    private static void start(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
