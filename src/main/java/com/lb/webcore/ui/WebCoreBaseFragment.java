/*
 * Hosts a web page inside a fragment with a title bar, a splash countdown and a two-way bridge
 * between the page and native code. onCreateView looks up the views, builds the AgentWeb from the
 * overridable hooks and loads getLoadUrl(). It then registers the download receiver and the
 * network listener on a worker thread, starts the splash timer and creates the scanner. Native
 * events (title taps, pause and resume, network changes, hardware scans, blocked back presses) go
 * to the page through callHandler on the shared middleware client. The page calls native code
 * through Bridge handlers that are registered in onResume and removed in onPause. isFirst keeps
 * the splash in front until the first load reaches 100%, resultData carries data into the next
 * resume, and backKeyButtonEnable lets the page take over the back key.
 */
package com.lb.webcore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.gyf.immersionbar.ImmersionBar;
import com.lb.webcore.AbsAgentWebSettings;
import com.lb.webcore.AgentWeb;
import com.lb.webcore.DefaultWebClient;
import com.lb.webcore.IAgentWebSettings;
import com.lb.webcore.MiddlewareWebClientBase;
import com.lb.webcore.WebChromeClient;
import com.lb.webcore.WebListenerManager;
import com.lb.webcore.bean.OptionMenuParams;
import com.lb.webcore.custom.CustomWebviewUIController;
import com.lb.webcore.custom.IWebDialog;
import com.lb.webcore.custom.InjectJsMiddlewareWebClient;
import com.lb.webcore.custom.SystemWebDownloadListener;
import com.lb.webcore.handler.HandlerRegisterHelper;
import com.lb.webcore.jsbridge.core.Bridge;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;
import com.lb.webcore.pdascan.ScanCodeManager;
import com.telrenor.scanlib.ScanCaptureActivity;
import com.galvolia.common.base.BaseFragment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.galvolia.common.utils.FileIntentUtils;
import com.galvolia.common.utils.JfResourceUtil;
import com.galvolia.common.utils.StatusBarUtil;
import com.galvolia.common.utils.UriFileBean;
import com.galvolia.common.utils.UriFileProcessor;
import com.galvolia.common.view.titleBar.StatusPlaceholderView;
import com.galvolia.preview.DocsPreviewUtils;

import java.util.Objects;

/**
 * Subclasses supply getLoadUrl and may override the protected hooks, which initAgentWeb calls once
 * during onCreateView, so overriding them changes only how the fragment is built.
 */
public abstract class WebCoreBaseFragment extends BaseFragment implements IWebCoreUiFragment {
    static {
        //初始化js处理器
        HandlerRegisterHelper.init();
    }
    
    /**
     * 扫码结果回调
     */
    protected CallBackFunction webScanCallBack;
    /**
     * Request code given to startActivityForResult for the scan screen; onActivityResult ignores
     * results that carry any other code.
     */
    private static int WEB_SCAN_REQUEST_CODE = 11;
    /**
     * webview高级参数封装方便控制
     */
    protected WebViewParamBean webViewParamBean;
    /**
     * 插件列表
     */
    protected OptionMenuParams optionMenuParams;
    /**
     * agentweb协助类
     */
    protected AgentWeb mAgentWeb;
    protected View mRootView;
    protected LinearLayout llTitlebar;
    protected LinearLayout llWebviewContainer;
    protected ImageView ivClose;
    protected ImageView ivBack;
    protected TextView tvTitle;
    protected IWebDialog webDialog;
    private OptionMenuView menuView;
    protected StatusPlaceholderView statusPlaceholderView;
    protected InjectJsMiddlewareWebClient injectJsBridgeMiddlewareWebClient;
    protected SystemWebDownloadListener.DownloadCompleteReceiver downloadCompleteReceiver;
    private ConstraintLayout constraint;
    private TextView tvSkipButton;
    private MyCountDownTimer myCountDownTimer;
    private CountDownTimer countDownTimer;
    /**
     * True from the end of onCreateView until the first page reaches 100% progress or the fragment
     * is destroyed; while it is true, onPageStarted hides the web container so the splash stays in
     * front.
     */
    private boolean isFirst;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so hardware
     * scans reach the page only while the fragment is resumed.
     */
    private ScanCodeManager scanManager;

    //app --> web  向web传递的扫码结果   跳转其他界面   暂停  等操作 会间接刷新website页面
    private String resultData = null;
    //用于处理web页面返回
    protected Boolean backKeyButtonEnable = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that initView and initSplash look up.
        mRootView = inflater.inflate(R.layout.lb_comps_webcore_fragment_webview, container, false);

        // initView must run before initAgentWeb because the builder attaches the WebView to
        // llWebviewContainer, which is found here.
        initView();
        initAgentWeb();
        // The download receiver and the network listener are registered on a separate thread, so
        // they may not yet exist when onCreateView returns.
        new Thread(new MyRunnable()).start();
        initSplash();
        // Set after loading has started; onPageStarted and onProgressChanged read it to decide
        // whether the splash still covers the page.
        isFirst = true;
        initScanManager();

        return mRootView;
    }

    private void initScanManager() {
        scanManager = new ScanCodeManager();
        scanManager.setScanListener(new ScanCodeManager.ScanListener() {
            @Override
            public void onScanSuccess(String result) {
                // Success and error both forward the scanned text to the page under the same
                // handler name, with no reply callback; nothing is sent before the middleware
                // client exists.
                if (injectJsBridgeMiddlewareWebClient != null) {
                    injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("PDAScan",
                            result, null);
                }
            }

            @Override
            public void onScanError(String result) {
                if (injectJsBridgeMiddlewareWebClient != null) {
                    injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("PDAScan",
                            result, null);
                }
            }
        });
    }

    protected void initSplash() {
        tvSkipButton = mRootView.findViewById(R.id.tvSkipButton);
        constraint = mRootView.findViewById(R.id.constraint);

        // The timer runs 2000 ms with 1000 ms ticks; onTick floors to whole seconds, so 1500 ms
        // left shows as "1s".
        myCountDownTimer = new MyCountDownTimer(2000, 1000);
        myCountDownTimer.start();

        // The skip button only cancels the timers; the splash is hidden only in onProgressChanged,
        // when the first load completes.
        tvSkipButton.setOnClickListener(view -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            myCountDownTimer.cancel();
        });
    }

    protected void initAgentWeb() {
        // Each hook below is called once here, and the resulting WebView fills llWebviewContainer;
        // the main-frame error page uses tv_errorinfo for its message.
        AgentWeb.CommonBuilder commonBuilder = getCommonBuilderByAgentWebIndicatorBuilder(
                AgentWeb.with(this)
                        .setAgentWebParent(llWebviewContainer,
                                -1,
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT)))
                .setAgentWebWebSettings(getWebSettings())
                .setWebChromeClient(getWebChromeClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setAgentWebUIController(new CustomWebviewUIController(getActivity(), webDialog))
                .setMainFrameErrorView(R.layout.lb_agentweb_error_page, -1, R.id.tv_errorinfo)
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl();

        // The subclass hook runs after all the defaults above and before createAgentWeb, so it can
        // override any of them.
        updateAgentWebCommonBuilder(commonBuilder);

        // Loading starts immediately, so getLoadUrl must return its URL by the time onCreateView
        // runs.
        mAgentWeb = commonBuilder.createAgentWeb()
                .ready()
                .go(getLoadUrl());
    }

    /**
     * 通过AgentWeb.IndicatorBuilder构建CommonBuilder。{@link #updateAgentWebCommonBuilder(AgentWeb.CommonBuilder)}这个方法用来定制AgentWeb的行为
     */
    protected AgentWeb.CommonBuilder getCommonBuilderByAgentWebIndicatorBuilder(AgentWeb.IndicatorBuilder indicatorBuilder) {
        // Default progress indicator; subclasses override this to change or drop it.
        return indicatorBuilder.useDefaultIndicator();
    }

    protected IAgentWebSettings getWebSettings() {
        return new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                // Appends getAddUserAgentString to the existing user agent instead of replacing
                // it.
                final String ua = webView.getSettings().getUserAgentString();
                webView.getSettings().setUserAgentString(ua + getAddUserAgentString());
                return super.toSetting(webView);
            }

            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // Ignores the listener that AgentWeb passes in and installs getDownloadListener
                // instead.
                return super.setDownloader(webView, getDownloadListener());
            }
        };
    }

    protected DownloadListener getDownloadListener() {
        return new SystemWebDownloadListener(getActivity());
    }

    /**
     * 注册下载完成后的广播接收者
     */
    private void registerDownloadCompleteReceiver() {
        // Forwards each completed download to webFileDownloadComplete; onDestroy unregisters it
        // only if this thread has created it.
        downloadCompleteReceiver = new SystemWebDownloadListener.DownloadCompleteReceiver() {
            @Override
            public void onWebFileDownloadComplete(String mimetype, Uri contentUri) {
                webFileDownloadComplete(mimetype, contentUri);
            }
        };
        downloadCompleteReceiver.register(getActivity());
    }

    //ContentProvider  打开共享文件
    protected void webFileDownloadComplete(String mimetype, Uri contentUri) {
        // Resolves the content Uri to a file path when possible, which decides how the file is
        // opened below.
        UriFileBean uriFileBean = UriFileProcessor.getUriFileBeanByUri(contentUri);

        // With a path, the document preview is tried first, and any Throwable falls back to
        // opening the file by path.
        if (!TextUtils.isEmpty(uriFileBean.getFilePath())) {
            try {
                //优先使用文档预览组件打开已下载的文件
                DocsPreviewUtils.previewLocalFile(getActivity(), uriFileBean.getFilePath());
            } catch (Throwable e) {
                FileIntentUtils.openFileByPath(getActivity(), uriFileBean.getFilePath());
            }
        } else {
            LogUtils.e("未获取到文件真实路径");
            // Without a path, the Uri and mimetype are handed to an ACTION_VIEW intent; if no app
            // accepts it, the exception is printed and nothing else happens.
            if (contentUri != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, mimetype);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void initView() {
        llTitlebar = mRootView.findViewById(R.id.ll_titlebar);
        ivBack = mRootView.findViewById(R.id.iv_back);
        ivClose = mRootView.findViewById(R.id.iv_close);
        tvTitle = mRootView.findViewById(R.id.tv_title);
        menuView = mRootView.findViewById(R.id.view_option_menu);
        statusPlaceholderView = mRootView.findViewById(R.id.status_placeholderView);
        llWebviewContainer = mRootView.findViewById(R.id.ll_webview_container);

        // The close button always finishes the host activity, whatever the page history.
        ivClose.setOnClickListener(it -> getActivity().finish());

        // Back walks the WebView history first and finishes the activity only when there is no
        // history left; it does nothing before mAgentWeb is built.
        ivBack.setOnClickListener(it -> {
            if (mAgentWeb != null) {
                if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
                    mAgentWeb.getWebCreator().getWebView().goBack();
                } else {
                    getActivity().finish();
                }
            }
        });

        // A title tap notifies the page through "titleClick" with empty data.
        tvTitle.setOnClickListener(it -> {
            if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
                injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("titleClick", "", null);
            }
        });
    }

    @Override
    public Activity getWebCoreActivity() {
        return getActivity();
    }

    /**
     * 设置插件列表
     */
    @Override
    public void setOptionMenu(OptionMenuParams optionMenuParams) {
        // A null argument is ignored and the previous menu stays as it is.
        if (optionMenuParams == null) {
            return;
        }
        this.optionMenuParams = optionMenuParams;
        // Stores the show flag in webViewParamBean, so later calls to updateWebViewParams keep the
        // menu visibility; webViewParamBean must be set before this runs.
        webViewParamBean.setShowOptionMenuBtn(optionMenuParams.isShow());
        if (optionMenuParams.isShow()) {
            // When isSetting is true, the params go to the menu view and its visibility is not
            // changed here; otherwise the menu is simply shown.
            if (optionMenuParams.isSetting()) {
                menuView.setOptionMenuParams(optionMenuParams);
            } else {
                menuView.setVisibility(View.VISIBLE);
            }
        } else {
            menuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshWebViewParams(WebViewParamBean webViewParamBean) {
        try {
            // Any exception while applying the params is printed and swallowed, so changes applied
            // before the failure stay in place.
            updateWebViewParams(webViewParamBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebViewParamBean getWebViewParams() {
        return webViewParamBean;
    }

    /**
     * The page is told "pause" first, while the bridge is still alive; then the WebView pauses,
     * the native handlers are removed, pending resultData is dropped and the scanner stops.
     */
    @Override
    public void onPause() {
        //app处于后台
        if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
            injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("pause", "", null);
        }
        mAgentWeb.getWebLifeCycle().onPause();
        unRegisterWebHandler();
        resultData = null;
        scanManager.unregister(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        //app处于前台
        if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
            // resultData holds only what setResultData stored after the last onPause, so it is
            // delivered with "resume" once and then cleared; it is null when nothing was set.
            injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("resume", resultData, null);
        }
        resultData = null;
        mAgentWeb.getWebLifeCycle().onResume();
        registerWebHandler();
        scanManager.register(getContext());
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clearing isFirst keeps late progress callbacks from touching the splash views.
        isFirst = false;
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }

        webScanCallBack = null;
        if (downloadCompleteReceiver != null) {
            downloadCompleteReceiver.unRegister(getActivity());
        }

        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusChangedListener);

        super.onDestroy();
    }

    /**
     * 注册js处理器
     */
    protected void registerWebHandler() {
        // The page sends JSON such as {"enable":false}; a missing key keeps the previous value,
        // and the handler always answers success.
        Bridge.INSTANCE.registerHandler(WebConstant.CONTROL_NATIVE_BACK,
                new BridgeHandler() {
                    @Override
                    public boolean handler(Context context, WebView webView, String methodName, String data,
                                           CallBackFunction callBackFunction) {
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        Boolean enable = jsonObject.getBoolean("enable");
                        if (enable != null) {
                            backKeyButtonEnable = enable;
                        }
                        callBackFunction.onCallBack(successResponse("success"));
                        return true;
                    }
                });
        // The page's own scan: the scan screen's text comes back through onActivityResult.
        Bridge.INSTANCE.registerHandler(WebConstant.HANDLER_WEB_SCAN,
                new BridgeHandler() {
                    @Override
                    public boolean handler(Context context, WebView webView, String methodName, String data,
                                           CallBackFunction callBackFunction) {
                        // Only the latest callback is kept, so a second scan request replaces an
                        // earlier one that is still pending.
                        webScanCallBack = callBackFunction;
                        startActivityForResult(new Intent(getActivity(), ScanCaptureActivity.class), WEB_SCAN_REQUEST_CODE);
                        return true;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or another request code is ignored, and the stored callback stays in
        // place.
        if (requestCode == WEB_SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The scanned text is read from the "scanResult" extra.
            onWebScanResult(data.getStringExtra("scanResult"), webScanCallBack);
        }
    }

    protected void onWebScanResult(String result, CallBackFunction webScanCallBack) {
        // 扫码结果回调
        if (webScanCallBack != null) {
            webScanCallBack.onCallBack(result);
        } else {
            LogUtils.e("webScanCallBack为空");
        }
    }

    /**
     * These names must match the ones registered in registerWebHandler, or handlers stay
     * registered while paused.
     */
    protected void unRegisterWebHandler() {
        Bridge.INSTANCE.unregisterHandler(WebConstant.CONTROL_NATIVE_BACK);
        Bridge.INSTANCE.unregisterHandler(WebConstant.HANDLER_WEB_SCAN);
    }

    @Override
    public void screenChange(int requestedOrientation) {
        if (getWebCoreActivity() != null) {
            getWebCoreActivity().setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an explicit false from the page blocks the key: the page gets "goBack" and the key
        // is consumed even without a bridge. null or true fall through to AgentWeb, and false is
        // returned when AgentWeb does not consume the key.
        if (backKeyButtonEnable != null && !backKeyButtonEnable) {
            if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
                injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("goBack", "", null);
            }
            return true;
        } else {
            if (mAgentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    protected MiddlewareWebClientBase getMiddlewareWebClient() {
        // Created lazily once and reused, so every bridge call in this class goes through the same
        // client instance.
        if (injectJsBridgeMiddlewareWebClient == null) {
            injectJsBridgeMiddlewareWebClient = new InjectJsMiddlewareWebClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (menuView != null) {
                        // After each page finish, the menu receives the current bridge handler.
                        menuView.setBridgeHandler(injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler());
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // During the first load, the container stays hidden so the splash remains
                    // visible until onProgressChanged reveals it.
                    if (isFirst) {
                        llWebviewContainer.setVisibility(View.GONE);
                    }
                }
            };
        }
        return injectJsBridgeMiddlewareWebClient;
    }

    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (menuView != null) {
                    // Share info uses the view's URL and the title text now shown in tvTitle, not
                    // the title argument.
                    menuView.setShareInfo(view.getUrl(), tvTitle.getText().toString());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100% progress during the first load, hide the splash and show the web
                // container; the first load is then over.
                if (newProgress == 100 && isFirst) {
                    // Runs only once: isFirst becomes false, so later loads reaching 100% do not
                    // touch the views.
                    isFirst = false;
                    constraint.setVisibility(View.GONE);
                    llWebviewContainer.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * app处于后台时接收  设置标志位刷新Web页面
     */
    @Override
    public void setResultData(String data) {
        // Read and cleared by the next onResume.
        resultData = data;
    }

    /**
     * 刷新调用前 适配参数
     */
    private void updateWebViewParams(WebViewParamBean webViewParamBean) throws Exception {
        if (webViewParamBean == null) {
            return;
        }
        // webDialog may be null, in which case the dialog setting is skipped.
        if (webDialog != null) {
            webDialog.setAllowShow(webViewParamBean.isShowWebDialog());
        }

        // Dark font maps to setLightMode and light font to setDarkMode; any other value leaves the
        // status bar font as it is.
        if (WebViewParamBean.FONT_MODE_DARK.equals(webViewParamBean.getStatusBarFontMode())) {
            StatusBarUtil.setLightMode(getWebCoreActivity());
        } else if (WebViewParamBean.FONT_MODE_LIGHT.equals(webViewParamBean.getStatusBarFontMode())) {
            StatusBarUtil.setDarkMode(getWebCoreActivity());
        }

        // Transparent mode draws content under the status bar, so the placeholder view is shown to
        // reserve that space; custom mode colors the bar and hides the placeholder.
        if (webViewParamBean.getStatusBarShowMode() == WebViewParamBean.STATUSBAR_TRANSPARENT) {
            ImmersionBar.with(getWebCoreActivity())
                    .statusBarColor(R.color.ef_transparent)
                    .statusBarDarkFont(Objects.equals(webViewParamBean.getStatusBarFontMode(), WebViewParamBean.FONT_MODE_DARK))
                    .fitsSystemWindows(false)
                    .init();
            statusPlaceholderView.setVisibility(View.VISIBLE);
        } else if (webViewParamBean.getStatusBarShowMode() == WebViewParamBean.STATUSBAR_CUSTOM) {
            // Falls back to a resource color; an unparsable custom string yields 0, which is
            // applied here as is.
            int color = JfResourceUtil.getColor(R.color.common_tabar_icon_select_tint_color);
            if (!TextUtils.isEmpty(webViewParamBean.getStatusBarColor())) {
                color = WebStatusBarHelper.parseStringColor(webViewParamBean.getStatusBarColor());
            }
            ImmersionBar.with(getWebCoreActivity())
                    .statusBarColorInt(color)
                    .statusBarDarkFont(Objects.equals(webViewParamBean.getStatusBarFontMode(), WebViewParamBean.FONT_MODE_DARK))
                    .fitsSystemWindowsInt(true, color)
                    .init();
            statusPlaceholderView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(webViewParamBean.getTitleBarBgColor())) {
            int color = WebStatusBarHelper.parseStringColor(webViewParamBean.getTitleBarBgColor());
            // A result of 0 (an unparsable string) leaves the title bar background unchanged.
            if (color != 0) {
                llTitlebar.setBackgroundColor(color);
            }
        }
        if (!TextUtils.isEmpty(webViewParamBean.getTitleBarTintColor())) {
            int color = WebStatusBarHelper.parseStringColor(webViewParamBean.getTitleBarTintColor());
            if (color != 0) {
                try {
                    // Tints both icons, the menu and the title text with the same color; if one
                    // step fails, the error is printed and the earlier steps stay.
                    ivClose.setImageDrawable(JfResourceUtil.getTintDrawableByColorInt(getActivity(),
                            ivClose.getDrawable(), color));
                    ivBack.setImageDrawable(JfResourceUtil.getTintDrawableByColorInt(getActivity(),
                            ivBack.getDrawable(), color));
                    menuView.setMoreImageDrawable(color);
                    tvTitle.setTextColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        llTitlebar.setVisibility(webViewParamBean.isShowTitleBar() ? View.VISIBLE : View.GONE);
        ivClose.setVisibility(webViewParamBean.isShowTitleCloseBtn() ? View.VISIBLE : View.GONE);
        // Menu visibility is read from the field, which setOptionMenu updates, not from the
        // argument.
        menuView.setVisibility(this.webViewParamBean.isShowOptionMenuBtn() ? View.VISIBLE : View.GONE);
    }

    protected String getAddUserAgentString() {
        // The leading space separates this suffix from the default user agent when they are joined
        // in toSetting.
        return " Platform/Luban";
    }

    /**
     * Read once, in initAgentWeb, during onCreateView.
     */
    public abstract String getLoadUrl();

    /**
     * Empty hook, called after the defaults and before the AgentWeb is created.
     */
    protected void updateAgentWebCommonBuilder(AgentWeb.CommonBuilder commonBuilder) {

    }

    //倒计时 起始时间 间隔
    class MyCountDownTimer extends CountDownTimer {


        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, e.g. 1999 ms shows as "1s".
            tvSkipButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Only cancels the timer; the splash is not hidden here.
            myCountDownTimer.cancel();
        }
    }

    public class MyRunnable implements Runnable {


        @Override
        public void run() {
            // Runs on the worker thread started in onCreateView.
            registerDownloadCompleteReceiver();
            NetworkUtils.registerNetworkStatusChangedListener(networkStatusChangedListener);

        }
    }

    /**
     * Forwards connectivity changes to the page as "networkStatus" with "onDisconnected" or
     * "onConnected"; the network type is not passed on.
     */
    protected NetworkUtils.OnNetworkStatusChangedListener networkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
                injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("networkStatus", "onDisconnected", null);
            }
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            if (injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler() != null) {
                injectJsBridgeMiddlewareWebClient.getWebViewBridgeHandler().callHandler("networkStatus", "onConnected", null);
            }
        }
    };
}
