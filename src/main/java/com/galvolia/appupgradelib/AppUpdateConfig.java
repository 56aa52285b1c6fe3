/*
 * Holds the static settings the update check reads: the application id sent to the server and the
 * check endpoint.
 */
package com.galvolia.appupgradelib;

public class AppUpdateConfig {
    /**
     * APP ID
     */
    public static String AppId = getAppId();
    /**
     * 升级更新接口
     */
    public static String AppUpdateUrl = "https://appcenter.example/resource-center/application/management/checkUpdate";

    private static String getAppId() {
        return "YOUR_APP_ID";
    }
}
