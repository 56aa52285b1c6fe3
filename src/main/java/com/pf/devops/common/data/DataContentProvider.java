package com.pf.devops.common.data;

import com.blankj.utilcode.util.SPUtils;

/**
 * The devops SDK's small settings ("mFirstStart", "first_day").
 */
public class DataContentProvider {

    public static SPUtils getSpUtils() {
        // Kept apart in its own "devops_settings" file.
        return SPUtils.getInstance("devops_settings");
    }
}
