package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK (not served): the device's notification switch and settings screen,
 * a registration id the push service gives this install once, and the app badge it keeps.
 */
public class JPushInterface {
    private static final String STORE = "jpush_standin";

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /**
     * 1 when the app may show notifications, 0 when the user turned them off.
     */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .setData(Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString("registration_id", null);
        if (id == null) {
            // Made locally at random here, unlike JPush, whose id comes from the push service
            // after registering.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            store.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setBadgeNumber(Context context, int number) {
        store(context).edit().putInt("badge", number).apply();
    }
}
