package com.galvolia.common.utils.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * MIUI's permission editor for this app, or the app's settings page where MIUI is not there.
 */
public class MiuiUtils {

    /**
     * The MIUI editor action resolves only where MIUI provides it. Elsewhere the
     * ActivityNotFoundException leads to the standard app details page.
     */
    public static void goPermissionSettings(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
