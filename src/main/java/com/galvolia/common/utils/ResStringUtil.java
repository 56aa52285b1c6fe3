/*
 * Fetches string resources by id and looks up string resource ids by name in the app package. The
 * id lookup prefers the top activity's resources over the application's.
 */
package com.galvolia.common.utils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 国际化多语言资源文件工具类
 */
public class ResStringUtil {
    public static final String MULTI_LANGUAGE_KEY = "multiLanguageKey";
    public static final String CAPTION = "caption";

    public static String getString(int id) {
        if (ActivityUtils.getTopActivity() != null) {
            // getText(...).toString() returns plain text, dropping any styling spans on the
            // resource.
            return ActivityUtils.getTopActivity().getResources().getText(id).toString();
        }
        return Utils.getApp().getResources().getText(id).toString();
    }

    public static int getResIdByString(Class cls, String key) {
        // Returns 0 for a null key, when no string resource has that name, or when the lookup
        // throws.
        if (key == null) return 0;

        int resId = 0;
        try {
            resId = Utils.getApp().getResources().getIdentifier(key, "string", Utils.getApp().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static void initSmartRefreshLayoutHintText() {
    }
}
