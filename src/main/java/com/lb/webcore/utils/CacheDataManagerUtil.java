package com.lb.webcore.utils;

import android.content.Context;

import com.galvolia.common.component.cache.AppCacheManager;

/**
 * The app's cache as the page sees it: its total size as text ("0.00B" when empty), and clearing
 * it all. The cache folders are the ones AppCacheManager keeps.
 */
public class CacheDataManagerUtil {

    /**
     * AppCacheManager picks the size unit automatically, e.g. KB or MB.
     */
    public static String getTotalCacheSize(Context context) {
        return AppCacheManager.getInstance().getAppFormatCacheSize(AppCacheManager.SIZE_TYPE_AUTO);
    }

    /**
     * Clears every folder that AppCacheManager keeps.
     */
    public static void clearAllCache(Context context) {
        AppCacheManager.getInstance().clearAllCacheDir();
    }
}
