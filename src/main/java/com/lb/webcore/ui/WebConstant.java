/*
 * Collects string constants: short identifier values named with a HANDLER_ prefix (plus one
 * CONTROL_ entry), and two JavaScript snippets that raise a networkStatus event in the page. Every
 * field is public static but not final, so the values are read at runtime, can be reassigned by
 * any code, and are not compile-time constants, which means they cannot be used directly as switch
 * case labels.
 */
package com.lb.webcore.ui;

public class WebConstant {
    public static String CONTROL_NATIVE_BACK = "controlNativeBack";
    public static String HANDLER_KEYBOARD_SECURE = "keyBoardSecure";
    public static String HANDLER_KEY_VALUE_MANAGER = "dataStorage";
    public static String HANDLER_WEB_CHECK_APP = "webCheckAPP";
    public static String HANDLER_SCREEN_CHANGE = "screenChange";
    public static String HANDLER_VOICE_RECOGNITION = "voiceRecognition";
    public static String HANDLER_NATIVE_VIDEO = "nativeVideo";
    public static String HANDLER_EQUIPMENT_ID = "getEquipmentId";
    public static String HANDLER_INIT_JPUSH = "initJpush";
    public static String HANDLER_CLEAN_JPUSH = "cleanNumJpush";
    public static String HANDLER_WEB_GPS = "webGPS";
    /**
     * Values are compared as case-sensitive strings, and several start with an uppercase letter
     * (WebDialog, ApiSecurity, WebShare, WxPay, AliPay), so the exact spelling must be kept on
     * both sides.
     */
    public static String HANDLER_WEB_DIALOG = "WebDialog";
    public static String HANDLER_ONE_SENTENCE = "oneSentence";
    /**
     * The value "stopRecording" does not repeat the constant's wording, so a search for this
     * identifier must use the value, not the field name.
     */
    public static String HANDLER_ONE_SENTENCE_STOP = "stopRecording";
    public static String HANDLER_API_SECURITY = "ApiSecurity";
    public static String HANDLER_PERFORMANCE_TIMING_LOG = "sendHandlePerformanceTimingLog";
    public static String HANDLER_WEB_HTTP_LOG = "sendWebHttpLog";
    public static String HANDLER_WEB_SHARE = "WebShare";
    public static String HANDLER_WX_PAY = "WxPay";
    public static String HANDLER_ALI_PAY = "AliPay";
    /**
     * The value is "pushNativePage" although the field name says OPEN_SYSTEM_PAGE; match on the
     * value.
     */
    public static String HANDLER_OPEN_SYSTEM_PAGE = "pushNativePage";
    public static String HANDLER_OPEN_NATIVE_SET = "openNativeSetting";
    public static String HANDLER_OPEN_NEW_WEB_PAGE = "pushWindow";
    public static String HANDLER_CACHE_SIZE = "getCacheSize";
    public static String HANDLER_DEVICE_INFO = "deviceInfo";
    public static String HANDLER_CACHE_MANAGE = "cacheManage";
    public static String HANDLER_BAR_VISIBILITY = "barVisibility";
    public static String HANDLER_BACK = "navigateBack";
    public static String HANDLER_POP_TO = "popTo";
    public static String HANDLER_POP_WINDOW = "popWindow";
    public static String HANDLER_VERSION_UPGRADE = "versionUpgrade";
    public static String HANDLER_CHART = "chart";
    public static String HANDLER_STATUS_BAR = "statusBar";
    public static String HANDLER_STATUS_BOTTOM_BAR = "statusBottomBar";
    public static String HANDLER_STATUSBAR_CONTROL = "statusBarControl";
    public static String HANDLER_PRINT_DOCUMENT = "printDocument";
    public static String HANDLER_SCREENSHOT = "screenshot";

    public static String HANDLER_OPEN_SCAN = "openScan";
    public static String HANDLER_CLEAR_CACHE = "clearCache";
    public static String HANDLER_GET_WHETHER_TO_UPGRADE = "getWhetherToUpgrade";
    public static String HANDLER_GET_SMS_CODE = "getSmsCode";
    public static String HANDLER_KEYBOARD_HEIGHT = "keyBoardHeight";
    public static String HANDLER_SHOW_OPTION_MENU = "showOptionMenu";//显示菜单
    public static String HANDLER_HIDE_OPTION_MENU = "hideOptionMenu";//隐藏菜单
    public static String HANDLER_OPTION_MENU = "optionMenu";
    public static String HANDLER_GET_EXTRA_DATA = "getExtraData";
    public static String HANDLER_OPEN_SIGNATURE = "signature";
    public static String HANDLER_GET_USER_INFO = "getUserInfo";
    //打开原生
    public static String HANDLER_MULTIPLE_PHOTO = "multiplePhotos";
    public static  String HANDLER_FILE_PREVIEW="filePreview";
    public static String HANDLER_FILE_PICKER = "filePicker";
    public static String HANDLER_FILE_DOWNLOAD = "download";
    //监听网络变化
    public static String NETWORK_OFFLINE_JS="(function(){var event = new  Event(\"networkStatus\");event.status=\"onDisconnected\";document.dispatchEvent(event);})();";
    /**
     * Identical to the offline snippet except that status is onConnected.
     */
    public static String NETWORK_ONLINE_JS="(function(){var event = new  Event(\"networkStatus\");event.status=\"onConnected\";document.dispatchEvent(event);})();";
    public static String  HANDLER_SCREEN_STATE="screenState";
    public static String HANDLER_IMG_PREVIEW = "imgPreview";      //打开图片预览
    /**
     * Unlike the other values, this one carries its own "handler" prefix: "handlerWebScan".
     */
    public static String HANDLER_WEB_SCAN = "handlerWebScan";
    public static String HANDLER_SAVE_IMAGE = "saveImage";
    public static String HANDLER_TRANSCRIBE_VIDEO = "transcribeVideo"; //视频转录
    public static String HANDLER_SAVE_MORE_IMAGE = "saveMoreImage";
    //打开数据库
    public static String HANDLER_SQLITE_MANAGER = "database";
}
