/*
 * Ids and display names for the share-menu entries. The ids double as keys in
 * UshareHelperWrapper's menu registry and are what the menu classes return from getMenuId.
 */
package com.galvolia.common.component.share;

public final class ShareActionMenuInfo {
    public static String WX_ID = "wx";
    public static String WX_NAME = "微信";

    public static String WX_CIRCLE_ID = "wx_circle";
    public static String WX_CIRCLE_NAME = "微信朋友圈";

    public static String QQ_ID = "qq";
    public static String QQ_NAME = "QQ";

    public static String SYSTEM_SHARE_ID = "system_share";
    public static String SYSTEM_SHARE_NAME = "系统分享";

    public static String COPY_URL_ID = "copy_url";
    public static String COPY_URL_NAME = "复制链接";
}
