/*
 * Reports device RAM from ActivityManager.MemoryInfo, either as readable size text or as raw byte
 * counts. Each method gets the activity service from the Context returned by AppUtils.getApp() and
 * fills a fresh MemoryInfo, so every call reads the current system state and nothing is cached.
 */
package com.pf.devops.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

public class MemoryUtils {

    public static String getAvailMemory() {
        ActivityManager am = (ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize turns the byte count into a short size string with units.
        return Formatter.formatFileSize(AppUtils.getApp(), mi.availMem);

    }

    public static String getTotalMemory() {
        ActivityManager am = (ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(AppUtils.getApp(), mi.totalMem);
    }

    public static long getAvailMemoryRaw() {
        ActivityManager am = (ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Unformatted bytes, suitable for arithmetic against getTotalMemoryRaw.
        return mi.availMem;
    }

    public static long getTotalMemoryRaw() {
        ActivityManager am = (ActivityManager) AppUtils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }
}
