package com.pf.devops.common.utils;

import android.os.Build;

/**
 * The device's system version, as sent with the app-start log.
 */
public class SystemDeviceVerUtils {

    public static String getSystemVersion() {
        // Gives, for example, "Android 13" on a device running release 13.
        return "Android " + Build.VERSION.RELEASE;
    }
}
