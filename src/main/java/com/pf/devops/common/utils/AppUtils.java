/*
 * Static helpers that read app and device facts through one stored Application. init must run
 * before nearly every other method, because they dereference that Application directly.
 * getAndroidID resolves a device ID in a fixed order: the SDK's ID, then a cached value in
 * SPUtils, then a UUID if the SDK is not initialised, then the system ANDROID_ID. An implausible
 * ANDROID_ID is replaced by a cached random UUID. Screen and device helpers query system services
 * on each call.
 */
package com.pf.devops.common.utils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pf.devops.common.LBMobileSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * APP工具相关操作
 */
public class AppUtils {
    /**
     * Set when the class is first loaded, not when init is called.
     */
    private static long startTime = System.currentTimeMillis();
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    /**
     * 初始化工具类
     */
    public static void init(final Context context) {
        // Passes on the application context, so an Activity given here is not kept.
        AppUtils.init((Application) context.getApplicationContext());
    }

    /**
     * 初始化工具类
     */
    public static void init(final Application app) {
        // The first Application wins, and later init calls are ignored.
        if (sApplication == null) {
            sApplication = app;
        }
    }

    public static long getStartTime(){
        return startTime;
    }

    private static Application sApplication;

    public static Application getApp() {
        return sApplication;
    }

    public static String getAppVersionName() {
        return getAppVersionName(sApplication.getPackageName());
    }

    public static String getAppVersionName(final String packageName) {
        if (StringUtils.isSpace(packageName)) return "";
        try {
            PackageManager pm = sApplication.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // A null PackageInfo gives null, while a blank name or unknown package gives "".
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode() {
        return getAppVersionCode(getApp().getPackageName());
    }

    public static int getAppVersionCode(final String packageName) {
        // -1 marks a blank name, a missing package or no PackageInfo.
        if (StringUtils.isSpace(packageName)) return -1;
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        //优先从SDK读取
        if (!TextUtils.isEmpty(LBMobileSdk.INSTANCE.getDeviceId())) {
            return LBMobileSdk.INSTANCE.getDeviceId();
        } else {
            //优先取缓存
            if (!TextUtils.isEmpty(SPUtils.getInstance().getString("devopsAndroidID", ""))) {
                return SPUtils.getInstance().getString("devopsAndroidID", "");
            }

            //实时读取
            if (!LBMobileSdk.INSTANCE.sdkIsInit()) {
                LogUtils.w("devops未初始化，设备ID当前使用的为uuid!!");
                String deviceUUID = SPUtils.getInstance().getString("devopsUUID");
                if (TextUtils.isEmpty(deviceUUID)) {
                    deviceUUID = UUID.randomUUID().toString().replaceAll("-", "");
                    SPUtils.getInstance().put("devopsUUID", deviceUUID);
                }
                return deviceUUID;
            }
            String androidId = Settings.Secure.getString(getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Empty values and values containing these patterns are treated as unusable. They are
            // replaced by a 32-character UUID without dashes, which is cached so the same ID is
            // returned next time.
            if (!TextUtils.isEmpty(androidId) && !androidId.contains("123456") && !androidId.contains("0000000000000000")) {
                SPUtils.getInstance().put("devopsAndroidID", androidId);
            } else {
                LogUtils.i("androidid为uuid");
                String deviceUUID = UUID.randomUUID().toString().replaceAll("-", "");
                SPUtils.getInstance().put("devopsAndroidID", deviceUUID);
                return deviceUUID;
            }
            return androidId;
        }
    }

    public static String getDeviceName() {
        // Build.MODEL is kept only if the reflective lookup throws. An empty marketname falls back
        // to ro.product.model, which may itself be "".
        String marketName = Build.MODEL;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            marketName = (String) get.invoke(c, "ro.product.marketname", "");
            if (TextUtils.isEmpty(marketName)) {
                marketName = (String) get.invoke(c, "ro.product.model", "");
            }
        } catch (InvocationTargetException | NoSuchMethodException |
                 IllegalAccessException |
                 ClassNotFoundException ex) {
            LogUtils.d(ex.toString());
        }
        return marketName;
    }


    @SuppressLint("InlinedApi")
    public static String[] getAppPermissions(final String packName) {
        // Stays null when the package lookup fails or the app requests no permissions.
        String[] permissions = null;
        try {
            PackageInfo pi = getApp().getPackageManager()
                    .getPackageInfo(packName, PackageManager.GET_PERMISSIONS);
            permissions = pi.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    private static boolean checkHasPermission(final String permission) {
        if (permission == null || permission.trim().length() <= 0) {
            return false;
        }
        String[] permissions;
        try {
            // Compares against the permissions requested in the manifest, not those granted at
            // runtime.
            permissions = getAppPermissions(getApp().getPackageName());
            if (permissions == null) return false;
            for (String p : permissions) {
                if (permission.equals(p)) return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 是否已读取日志权限
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean canReadLogs() {
        // True only when READ_LOGS is requested in the manifest. Whether it is granted is not
        // checked.
        return checkHasPermission("android.permission.READ_LOGS");
    }


    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return -1;
        Point point = new Point();
        // From API 17, getRealSize includes system bars, so width and height are the full physical
        // pixels. Older versions report only the usable area.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        // -1 when no WindowManager is available.
        return point.x;
    }

    /**
     * 获取屏幕的高度
     *
     * @return 屏幕的高度
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return -1;
        Point point = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    public static String getCurrentAppFileMd5() {
        try {
            // MD5 of the installed APK at sourceDir, lowercased with Locale.ROOT. Any failure
            // returns "".
            return FileUtils.getFileMD5ToString(getApp().getPackageManager()
                    .getApplicationInfo(getApp().getPackageName(), 0).sourceDir).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Return the application's name.
     *
     * @return the application's name
     */
    public static String getAppName() {
        return getAppName(getApp().getPackageName());
    }

    /**
     * Return the application's name.
     *
     * @param packageName The name of the package.
     * @return the application's name
     */
    public static String getAppName(final String packageName) {
        if (TextUtils.isEmpty(packageName)) return "";
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // The label comes from the package's ApplicationInfo, resolved through the same
            // PackageManager.
            return pi == null ? "" : pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDevopsVersionName(){
        // A fixed constant, not read from any build or package data.
        return "1.0.26";
    }
}
