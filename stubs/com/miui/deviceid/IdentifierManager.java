package com.miui.deviceid;

import android.content.Context;

/**
 * Stand-in for MIUI's device identifier service, which only Xiaomi devices have: it reports no
 * OAID, as the service does when it is not there, so callers fall back to their own id.
 */
public class IdentifierManager {

    public static String getOAID(Context context) {
        return null;
    }
}
