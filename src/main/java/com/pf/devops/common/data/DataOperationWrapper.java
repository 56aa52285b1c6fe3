/*
 * Process-wide holder of the app's start time, end time, end data and activity count in a private
 * SharedPreferences file; init must run before getInstance, which returns null until then. Each
 * commit writes with apply, so reads see the value at once while the disk write finishes in the
 * background.
 */
package com.pf.devops.common.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app start and end state that must outlive the process, kept in SharedPreferences.
 */
public class DataOperationWrapper {
    private static DataOperationWrapper instance;
    private final SharedPreferences store;

    private DataOperationWrapper(Context context) {
        // The application context is kept rather than the caller's, so an activity passed to init
        // is not held.
        store = context.getApplicationContext().getSharedPreferences("devops_data", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DataOperationWrapper(context);
        }
    }

    public static DataOperationWrapper getInstance() {
        return instance;
    }

    /**
     * Until the first commit of each value the getters return zero, zero and the empty string.
     */
    public int getActivityCount() {
        return store.getInt("activity_count", 0);
    }

    public void commitActivityCount(int count) {
        store.edit().putInt("activity_count", count).apply();
    }

    public long getAppStartTime() {
        return store.getLong("app_start_time", 0);
    }

    public void commitAppStartTime(long time) {
        store.edit().putLong("app_start_time", time).apply();
    }

    public String getAppEndData() {
        return store.getString("app_end_data", "");
    }

    public void commitAppEndData(String data) {
        store.edit().putString("app_end_data", data).apply();
    }

    public long getAppEndTime() {
        return store.getLong("app_end_time", 0);
    }

    public void commitAppEndTime(long time) {
        store.edit().putLong("app_end_time", time).apply();
    }
}
