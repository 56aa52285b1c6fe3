/*
 * Binds each bridge action name from WebConstant to a BridgeHandler in the shared Bridge.INSTANCE
 * registry, all inside one static init call. Most handlers are singletons reached through INSTANCE
 * or getInstance(), so the same object serves every page and shares any fields it keeps. A few
 * handlers are built new here on each init call. Several names point at one handler object:
 * FileBridgeHandler takes preview, download, single image save and multi image save. Nothing is
 * returned; init only registers handlers on Bridge.
 */
package com.lb.webcore.handler;

import com.lb.webcore.jsbridge.core.Bridge;
import com.lb.webcore.ui.WebConstant;

/**
 * Has no fields; the static init method is its only member.
 */
public class HandlerRegisterHelper {

    /**
     * Registers each name and handler pair in turn. Calling init again passes the same singletons
     * again, but creates new GeoLocationHandler, SqliteBridgeHandler, DataStorageBridgeHandler and
     * NavigateBackControlBridgeHandler objects.
     */
    public static void init(){
        //开启系统页面
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_SYSTEM_PAGE, OpenSystemPageChainJsHandler.getInstance());
        //打开新的页面
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_NEW_WEB_PAGE, PushWindowHandler.INSTANCE);
        // PopWindowHandler is registered under both the pop-window name and the pop-to name, so
        // one shared instance handles both.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_POP_WINDOW, PopWindowHandler.INSTANCE);
        // This is the same object as the line above, so any state it holds is shared between the
        // two actions.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_POP_TO, PopWindowHandler.INSTANCE);
        // Like OpenSystemPageChainJsHandler and a few others, this handler is obtained through
        // getInstance() rather than an INSTANCE field.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_API_SECURITY, ApiSecurityBridgeHandler.getInstance());
        //获取设备信息
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_DEVICE_INFO, DeviceInfoBridgeHandler.INSTANCE);
        // TitleBarControlHandler answers the status-bar-control name. It is a separate handler
        // from StatusBarBridgeHandler, which is registered below for status bar colour setup.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_STATUSBAR_CONTROL, TitleBarControlHandler.INSTANCE);
        // NavigateBackControlBridgeHandler has no fields, so a fresh instance behaves the same as
        // a shared one. It answers the back action by closing the activity or stepping back in
        // WebView history.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_BACK, new NavigateBackControlBridgeHandler());
        //打开状态栏颜色初始化
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_STATUS_BAR, StatusBarBridgeHandler.INSTANCE);
        // The bottom bar has its own handler, separate from the top status bar handler just above.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_STATUS_BOTTOM_BAR, StatusBottomBarBridgeHandler.INSTANCE);
        //开启web页面检测app是否已经安装，是否版本支持
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_CHECK_APP, WebCheckAPPHandler.getInstance());
        //web页面定位
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_GPS, new GeoLocationHandler());
        //数据库管理
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SQLITE_MANAGER, new SqliteBridgeHandler());
        //设备存储桥接
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_KEY_VALUE_MANAGER, new DataStorageBridgeHandler());
        //分享
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_SHARE, WebShareHandler.getInstance());
        //http请求打印
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_HTTP_LOG, WebHttpLogHandler.getInstance());
        //系统文件选择器
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_FILE_PICKER, FilePickerBridgeHandler.INSTANCE);
        //native多张图片选择
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_MULTIPLE_PHOTO, MultiplePhotosBridgeHandler.INSTANCE);
        //原生右侧按钮展示
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPTION_MENU, OptionMenuBridgeHandler.INSTANCE);
        // OptionMenuBridgeHandler takes three names on one instance: setup, show and hide of the
        // native right-side menu.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SHOW_OPTION_MENU,OptionMenuBridgeHandler.INSTANCE);
        // This is the third name on the same OptionMenuBridgeHandler object.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_HIDE_OPTION_MENU,OptionMenuBridgeHandler.INSTANCE);
        //文件预览打开&文件下载
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_FILE_PREVIEW, FileBridgeHandler.INSTANCE);
        //文件下载
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_FILE_DOWNLOAD, FileBridgeHandler.INSTANCE);
        //图片保存
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SAVE_IMAGE, FileBridgeHandler.INSTANCE);
        //多张图片保存，并且都弹出下载框
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SAVE_MORE_IMAGE, FileBridgeHandler.INSTANCE);
        //打开扫描
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_SCAN, ScanBridgeHandler.INSTANCE);
        //微信&支付宝支付
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WX_PAY, PayBridgeHandler.INSTANCE);
        // PayBridgeHandler serves both payment names with one instance.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_ALI_PAY, PayBridgeHandler.INSTANCE);
        //设置dialog展示
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_DIALOG, WebDialogBridgeHandler.INSTANCE);
        //设置屏幕
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SCREEN_CHANGE, ScreenChangeBridgeHandler.INSTANCE);
        //获取屏幕状态
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SCREEN_STATE, ScreenStateBridgeHandler.INSTANCE);
        //清除本地缓存
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_CACHE_MANAGE, CacheManageBridgeHandler.INSTANCE);
        //获取键盘高度，方便调整视图
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_KEYBOARD_HEIGHT, KeyboardHeightBridgeHandler.INSTANCE);
        //原生状态隐藏与显示
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_BAR_VISIBILITY, BarVisibilityHandler.INSTANCE);
        //调用是否升级接口
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_GET_WHETHER_TO_UPGRADE, GetWhetherToUpgradeBridgeHandler.INSTANCE);
        //开始升级
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_VERSION_UPGRADE, VersionUpgradeBridgeHandler.INSTANCE);
        //获取设备id
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_EQUIPMENT_ID, EquipmentBridgeHandler.INSTANCE);
        //获取缓存大小
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_CACHE_SIZE, GetCaCheSizeBridgeHandler.INSTANCE);
        //清除缓存
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_CLEAR_CACHE, ClearCaCheBridgeHandler.INSTANCE);
        //打开native系统设置
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_NATIVE_SET, OpenNativeSetBridgeHandler.INSTANCE);
        //打开签字末班
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_SIGNATURE, OpenSignatureBridgeHandler.INSTANCE);
        //打开扫码
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_OPEN_SCAN, ScanBridgeHandler.INSTANCE);
        //多媒体识别（视频活体）
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_NATIVE_VIDEO, NativeVideoBridgeHandler.INSTANCE);
        //转文字
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_TRANSCRIBE_VIDEO, TranscribeVideoBridgeHandler.transcribeVideoBridgeHandler);
        //键盘防截屏
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_KEYBOARD_SECURE, KeyboardSecureBridgeHandler.INSTANCE);
        //截屏或录屏
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_SCREENSHOT, ScreenshotBridgeHandler.INSTANCE);
        //图表
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_CHART, ChartBridgeHandler.INSTANCE);
        //读取验证码
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_GET_SMS_CODE, GetSmsCodeBridgeHandler.INSTANCE);
        //图片预览
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_IMG_PREVIEW, ImgPreviewBridgeHandler.INSTANCE);
        //语音识别
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_VOICE_RECOGNITION, VoiceRecognitionHandler.INSTANCE);
        //开始一句话识别
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_ONE_SENTENCE, OneSentenceHandler.INSTANCE);
        //开始停止上一次的识别
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_ONE_SENTENCE_STOP, StopRecordingHandler.INSTANCE);
        //激光推送初始化
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_INIT_JPUSH, InitJpushBridgeHandler.INSTANCE);
        //清理角标
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_CLEAN_JPUSH, CleanNumJpushBridgeHandler.INSTANCE);
        //打印word文档
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_PRINT_DOCUMENT, PrintDocumentBridgeHandler.INSTANCE);

    }
}
