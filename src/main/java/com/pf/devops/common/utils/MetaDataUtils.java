/*
 * Reads manifest meta-data through PackageManager, either for the application as a whole or for
 * one activity, service or receiver class. Component names are built from that class and the
 * Context returned by AppUtils.getApp(). The class-based lookups catch any exception from the
 * query and return the empty string they started with. The four getters at the end read fixed keys
 * from the application's meta-data, and getAppChannel substitutes "unknown" for a blank value.
 */
package com.pf.devops.common.utils;

import com.blankj.utilcode.util.StringUtils;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * 对 metadata 数据获取类
 */
public final class MetaDataUtils {

    /**
     * Key names the getters below expect in the application's meta-data block.
     */
    private static final String METADATA_APPID_KEY = "com.pf.devops.appId";
    private static final String METADATA_APPSECRET_KEY = "com.pf.devops.appSecret";
    private static final String METADATA_SERVERURL_KEY = "com.pf.devops.serverUrl";
    private static final String METADATA_APPCHANNEL_KEY = "com.pf.devops.appChannel";


    private MetaDataUtils() {
        // Throwing here makes even reflective construction fail; the class is used only through
        // its static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 获取 Application 中指定的 meta-data
     *
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInApp(String metaDataKey) {
        String metaData = "";
        PackageManager pm = AppUtils.getApp().getPackageManager();
        String pkgName = AppUtils.getApp().getPackageName();
        ApplicationInfo applicationInfo;
        try {
            // GET_META_DATA is required; without it the returned metaData bundle is null.
            applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // A missing key gives an empty string; other values, such as manifest numbers or
            // booleans, are converted with String.valueOf.
            metaData = ((applicationInfo.metaData.get(metaDataKey) != null)) ? String.valueOf(applicationInfo.metaData.get(metaDataKey)) : "";
        } catch (Exception e) {
            // Reached when the package lookup fails or the application has no meta-data bundle;
            // the key is logged at error priority and the empty string returned.
            LogUtils.e("metadata中不存在" + metaDataKey);
        }
        return metaData;
    }

    /**
     * 获取 activity 中指定的 meta-data
     *
     * @param activity activity
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInActivity(Activity activity, String metaDataKey) {
        return getMetaDataInActivity(activity.getClass(), metaDataKey);
    }

    /**
     * 获取 activity 中指定的 meta-data
     *
     * @param clazz clazz
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInActivity(Class<? extends Activity> clazz, String metaDataKey) {
        String metaData = "";
        PackageManager pm = AppUtils.getApp().getPackageManager();
        // A class not declared in this app's manifest makes the lookup below throw, which is
        // caught.
        ComponentName componentName = new ComponentName(AppUtils.getApp(), clazz);
        ActivityInfo info;
        try {
            info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            // A missing key is not checked here, so String.valueOf(null) yields the text "null"
            // rather than an empty string.
            metaData = String.valueOf(info.metaData.get(metaDataKey));
        } catch (Exception e) {
            // On failure, including a component with no meta-data bundle, the stack trace is
            // printed and the empty string returned.
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 获取 service 中指定的 meta-data
     *
     * @param service service
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInService(Service service, String metaDataKey) {
        return getMetaDataInService(service.getClass(), metaDataKey);
    }

    /**
     * 获取 service 中指定的 meta-data
     *
     * @param clazz clazz
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInService(Class<? extends Service> clazz, String metaDataKey) {
        String metaData = "";
        PackageManager pm = AppUtils.getApp().getPackageManager();
        ComponentName componentName = new ComponentName(AppUtils.getApp(), clazz);
        ServiceInfo info;
        try {
            // Same flow as the activity lookup, but reading the service's manifest entry.
            info = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            metaData = String.valueOf(info.metaData.get(metaDataKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }


    /**
     * 获取 receiver 中指定的 meta-data
     *
     * @param receiver receiver
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInReceiver(BroadcastReceiver receiver, String metaDataKey) {
        return getMetaDataInReceiver(receiver.getClass(), metaDataKey);
    }

    /**
     * 获取 receiver 中指定的 meta-data
     *
     * @param clazz clazz
     * @return 使用 meta-data 中该字段对应的 value
     */
    public static String getMetaDataInReceiver(Class<? extends BroadcastReceiver> clazz, String metaDataKey) {
        String metaData = "";
        PackageManager pm = AppUtils.getApp().getPackageManager();
        ComponentName componentName = new ComponentName(AppUtils.getApp(), clazz);
        ActivityInfo info;
        try {
            // PackageManager describes receivers with ActivityInfo, hence the type of info.
            info = pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            metaData = String.valueOf(info.metaData.get(metaDataKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }


    public static String getAppId() {
        // Returns an empty string when the key is absent or the lookup fails.
        return getMetaDataInApp(METADATA_APPID_KEY);
    }

    public static String getAppSecret() {
        return getMetaDataInApp(METADATA_APPSECRET_KEY);
    }

    public static String getServerUrl() {
        return getMetaDataInApp(METADATA_SERVERURL_KEY);
    }

    public static String getAppChannel() {
        String appChannel = getMetaDataInApp(METADATA_APPCHANNEL_KEY);
        // isTrimEmpty treats null, empty and whitespace-only text as blank, so a missing or blank
        // channel reads as "unknown".
        return StringUtils.isTrimEmpty(appChannel) ? "unknown" : appChannel;
    }
}
