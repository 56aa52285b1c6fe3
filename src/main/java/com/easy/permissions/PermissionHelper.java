/*
 * Wraps EasyPermissions so callers can check or request fixed sets of Android runtime permissions
 * by feature: storage, location, contacts, camera, audio, video, phone state and Bluetooth. Each
 * check method passes a hard-coded list of permission names to EasyPermissions.isGranted, and each
 * request method builds a chain with EasyPermissions.with(...).permission(...), attaches a new
 * EasyPermissionInterceptor and hands the caller's OnPermissionCallback to request. The overlay
 * check is separate: it chooses between Settings.canDrawOverlays and an AppOpsManager lookup by
 * API level. All methods are static and share no state, so they can be called in any order.
 */
package com.easy.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 权限帮助类
 */
public class PermissionHelper {

    /**
     * 是否有手机存储权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasStoragePermission(Context context) {
        // A null context returns false straight away, so EasyPermissions is never reached with
        // null; the other null-guarded checks follow the same pattern.
        if(context==null) return false;
        return EasyPermissions.isGranted(context, Permission.Group.STORAGE);
    }

    /**
     * 是否有位置权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasLocationPermission(Context context) {
        if(context==null) return false;
        // Both location names go to one isGranted call, so the result is however isGranted
        // combines several names.
        return EasyPermissions.isGranted(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 是否有读取联系人权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasReadContactPermission(Context context) {
        if(context==null) return false;
        return EasyPermissions.isGranted(context, "android.permission.READ_CONTACTS");
    }

    /**
     * 是否有相机权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasCameraPermission(Context context) {
        if(context==null) return false;
        return EasyPermissions.isGranted(context, "android.permission.CAMERA");
    }

    /**
     * 是否有录音权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasAudioPermission(Context context) {
        if(context==null) return false;
        return EasyPermissions.isGranted(context, "android.permission.RECORD_AUDIO");
    }

    /**
     * 是否有录制视频权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkHasRecordVideoPermission(Context context) {
        if(context ==null) return false;
        // Video recording checks the same camera and microphone pair that
        // requestRecordVideoPermission asks for.
        return EasyPermissions.isGranted(context, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    /**
     * 是否有查看电话状态权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkReadPhoneStatePermission(Context context) {
        if(context ==null) return false;
        return EasyPermissions.isGranted(context, "android.permission.READ_PHONE_STATE");
    }


    /**
     * 是否有系统层面权限 判断是否已经授予应用显示全局窗口权限
     * @param context Context
     * @return boolean
     */
    public static boolean checkOverLayPermission(Context context) {
        if(context==null) return false;
        // Settings.canDrawOverlays exists only from API 23 (M), so older devices go through the
        // reflection-based AppOps path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context.getApplicationContext());
        } else {
            return hasPermissionBelowMarshmallow(context.getApplicationContext());
        }
    }

    /**
     * 判断M以下版本是否有Overlays权限
     * @param context Context
     * @return boolean
     */
    private static boolean hasPermissionBelowMarshmallow(Context context) {
        // Starts as false, so a failed lookup, a failed invoke or a non-allowed mode all end up
        // returning false.
        boolean hasPermission = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class cls = AppOpsManager.class;
            // checkOp(int, int, String) is looked up by reflection; if the lookup fails, the
            // exception is caught below and false is returned.
            Method method = cls.getMethod("checkOp", int.class, int.class, String.class);
            // Queries op code 24 for the uid returned by Binder.getCallingUid and this app's
            // package name; outside an incoming IPC call that uid is the app's own.
            Object object = method.invoke(manager, 24, Binder.getCallingUid(),
                    context.getApplicationContext().getPackageName());
            // The boxed result is unboxed to int; only MODE_ALLOWED counts as granted, and every
            // other mode leaves the result false.
            if ((int) object == AppOpsManager.MODE_ALLOWED) {
                hasPermission = true;
            }
        } catch (Exception ignored) {

        }
        return hasPermission;
    }


    /**
     * 请求读取联系人权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestReadContactPermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        // No null check here; a new interceptor is created on every request, and the outcome is
        // reported only through the callback.
        EasyPermissions.with(activity).permission("android.permission.READ_CONTACTS").interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 请求手机存储权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestStoragePermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        EasyPermissions.with(activity).permission(Permission.Group.STORAGE).interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 请求录制视频权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestRecordVideoPermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        EasyPermissions.with(activity).permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO").interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 请求相机权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestCameraPermission(Context activity, OnPermissionCallback onPermissionCallback) {
        // Takes a plain Context, which is passed straight to EasyPermissions.with.
        EasyPermissions.with(activity).permission("android.permission.CAMERA").interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 请求录音权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestAudioPermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        EasyPermissions.with(activity).permission("android.permission.RECORD_AUDIO").interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 请求位置权限
     * @param activity Activity
     * @param onPermissionCallback OnPermissionCallback
     */
    public static void requestLocationPermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        // Two chained permission() calls put both location names into one request, matching the
        // pair tested by checkHasLocationPermission.
        EasyPermissions.with(activity).permission("android.permission.ACCESS_COARSE_LOCATION").permission("android.permission.ACCESS_FINE_LOCATION").interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }

    /**
     * 是否有蓝牙相关权限 扫描 连接 广播
     * @param activity Activity
     */
    public static boolean checkBluetoothPermission(Activity activity) {
        boolean result;
        // Below API 31 (S), ACCESS_COARSE_LOCATION is checked together with the three Bluetooth
        // names. For example, API 30 passes four names to isGranted, while API 31 and later pass
        // only three.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ){
            result= EasyPermissions.isGranted(activity, "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_ADVERTISE",
                    "android.permission.ACCESS_COARSE_LOCATION");
        }else{
            result= EasyPermissions.isGranted(activity, "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_ADVERTISE");
        }
        return result;
    }

    /**
     * 请求蓝牙相关权限 扫描 连接 广播
     * @param activity Activity
     */
    public static void requestBluetoothPermission(Activity activity, OnPermissionCallback onPermissionCallback) {
        // Asks for the same three Bluetooth names on every API level; location is not added to
        // this request, whatever the SDK version.
        EasyPermissions.with(activity)
                .permission("android.permission.BLUETOOTH_SCAN")
                .permission("android.permission.BLUETOOTH_CONNECT")
                .permission("android.permission.BLUETOOTH_ADVERTISE")
                .interceptor(new EasyPermissionInterceptor()).request(onPermissionCallback);
    }
}
