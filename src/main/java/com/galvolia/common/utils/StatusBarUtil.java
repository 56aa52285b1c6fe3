package com.galvolia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, icon mode and height.
 */
public class StatusBarUtil {

    /**
     * Dark icons and text, for a light status bar.
     */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Light icons and text, for a dark status bar.
     */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        // A null activity does nothing.
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; every other flag on the decor view stays as it
        // was.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * An opaque status bar of the given colour, with the content below it.
     */
    public static void setColorNoTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        // Translucent status lays the content under the bar; clearing it and drawing the bar
        // background lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system defines no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
