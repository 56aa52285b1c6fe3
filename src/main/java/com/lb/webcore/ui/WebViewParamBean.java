/*
 * Holds the display options of a WebView page: status bar, title bar, title text and the page
 * dialog. Each option can come from a setter, from the nested Builder, or from a query parameter
 * of the page url. Setting the url stores it and then parses its query string, overwriting only
 * the options whose keys appear; every other option keeps its current value. Builder.build copies
 * its fields through the setters and sets the url last, so query values take precedence over
 * builder values.
 */
package com.lb.webcore.ui;

import android.net.Uri;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONObject;

/**
 * WebView页面展示参数VO。<br>
 * 可通过页面链接的查询参数传递<br>
 *
 */
public class WebViewParamBean implements Serializable{

    /**
     * Initialised from the static FONT_MODE_DEFAULT, which is already set before any instance
     * exists even though it is declared below, so a new bean starts with "default". Because the
     * statics are not final, each new instance takes whatever value FONT_MODE_DEFAULT holds when
     * it is constructed.
     */
    private String statusBarFontMode= FONT_MODE_DEFAULT;
    public static String FONT_MODE_LIGHT = "light";//状态栏字体为白色，背景为深色
    public static String FONT_MODE_DARK = "dark";//状态栏字体为黑色，背景为浅色
    public static String FONT_MODE_DEFAULT = "default";//default为跟随黑白模式改变，白色字体黑色背景状态栏字体为白色，黑色字体白色背景状态栏字体为黑色


    /**
     * Starts at STATUSBAR_DEFAULT (0). A query parameter or setter may store any int, since
     * nothing here checks it against the three mode constants.
     */
    private int statusBarShowMode = STATUSBAR_DEFAULT;//状态栏展示状态，
    public static int STATUSBAR_DEFAULT = 0;//状态栏填充在view的外部
    public static int STATUSBAR_TRANSPARENT = 1;//状态栏透明
    public static int STATUSBAR_CUSTOM = 2;//状态栏自定义传递值填充色
    private String statusBarColor;//状态栏自定义颜色
    private String titleBarBgColor;//标题栏背景色
    private String titleBarTintColor;//标题栏文字按钮颜色
    private String url;//页面URL链接，可带查询参数
    private boolean showTitleBar;//是否展示标题栏
    private String titleText;//页面打开的初始标题，一般由URL链接带入的参数
    private boolean isDynamicTitle = true;//页面打开标题，是否根据页面中元素显示，为true则title显示页面中元素，为false则显示titleText
    private String configParam;//动态切换配置参数
    private String configValue;//配置参数对应的值
    private boolean showTitleCloseBtn;//是否展示标题栏右侧关闭
    private boolean showOptionMenuBtn;//是否展示标题栏右侧菜单
    private boolean showWebDialog = true;//显示 页面中webview提示时的dialog

    public WebViewParamBean() {
    }

    public String getUrl() {
        if(this.url.toLowerCase().startsWith("http") || this.url.toLowerCase().startsWith("file")){
            return this.url;
        }
        this.url = "http://"+this.url;
        return this.url;
    }

    public void setUrl(String url) {
        // Goes through parseUrlPrams, so setting a url also overwrites any option named in its
        // query string.
        parseUrlPrams(url);
    }

    protected void parseUrlPrams(String fullUrl){
        // The raw url is stored before parsing, so it is kept even when the Uri is opaque or
        // parsing throws.
        this.url = fullUrl;
        try{
            Uri uri = Uri.parse(fullUrl);
            JSONObject paramsObj = new JSONObject();
            // An opaque Uri has no query parameters to read, so only the url is kept and all
            // options stay as they were.
            if(uri==null || !uri.isHierarchical()){
                return;
            }
            // getQueryParameter returns the decoded first value of each name, so a repeated key
            // contributes only its first occurrence, and every value enters the JSONObject as a
            // string.
            Set<String> keys = uri.getQueryParameterNames();
            for(String key : keys){
                paramsObj.put(key,uri.getQueryParameter(key));
            }
            // Each option is overwritten only when its key is present; the opt* fallbacks apply
            // only when a present value cannot be converted.
            if(paramsObj.has("defaultTitle")){
                this.titleText = paramsObj.optString("defaultTitle","");
            }
            if(paramsObj.has("readTitle")){
                // optBoolean converts the strings "true" and "false" regardless of letter case;
                // any other text, such as readTitle=0, falls back to true.
                this.isDynamicTitle = paramsObj.optBoolean("readTitle",true);
            }
            if(paramsObj.has("showTitleCloseBtn")){
                this.showTitleCloseBtn = paramsObj.optBoolean("showTitleCloseBtn",false);
            }
            if(paramsObj.has("titleBarBgColor")){
                this.titleBarBgColor = paramsObj.optString("titleBarBgColor","");
            }
            if(paramsObj.has("titleBarTintColor")){
                this.titleBarTintColor = paramsObj.optString("titleBarTintColor","");
            }
            if(paramsObj.has("showTitleBar")){
                // Unlike the boolean keys around it, this flag is true only for the exact text
                // "1": showTitleBar=1 gives true, while showTitleBar=true or showTitleBar=0 gives
                // false.
                this.showTitleBar = paramsObj.optString("showTitleBar","1").equals("1");
            }
            //单页面设置状态栏参数
            if(paramsObj.has("statusBarFontMode")){
                this.statusBarFontMode = paramsObj.optString("statusBarFontMode",FONT_MODE_DEFAULT);
            }
            if(paramsObj.has("statusBarShowMode")){
                // optInt parses a numeric string, so statusBarShowMode=2 stores 2
                // (STATUSBAR_CUSTOM); non-numeric text stores STATUSBAR_DEFAULT.
                this.statusBarShowMode = paramsObj.optInt("statusBarShowMode",STATUSBAR_DEFAULT);
            }
            if(paramsObj.has("statusBarColor")){
                this.statusBarColor = paramsObj.optString("statusBarColor","");
            }
            if(paramsObj.has("showWebDialog")){
                this.showWebDialog = paramsObj.optBoolean("showWebDialog",true);
            }
        }catch (Exception e){
            // If a step fails, the options set before it stay in place and the rest stay
            // unchanged.
            e.printStackTrace();
        }
    }

    public boolean isShowWebDialog() {
        return showWebDialog;
    }

    public void setShowWebDialog(boolean showWebDialog) {
        this.showWebDialog = showWebDialog;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public boolean isDynamicTitle() {
        return isDynamicTitle;
    }

    public void setDynamicTitle(boolean dynamicTitle) {
        isDynamicTitle = dynamicTitle;
    }


    public String getConfigParam() {
        return configParam;
    }

    public void setConfigParam(String configParam) {
        this.configParam = configParam;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public String getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public void setTitleBarBgColor(String titleBarBgColor) {
        this.titleBarBgColor = titleBarBgColor;
    }

    public String getTitleBarTintColor() {
        return titleBarTintColor;
    }

    public void setTitleBarTintColor(String titleBarTintColor) {
        this.titleBarTintColor = titleBarTintColor;
    }

    public boolean isShowTitleCloseBtn() {
        return showTitleCloseBtn;
    }

    public void setShowTitleCloseBtn(boolean showTitleCloseBtn) {
        this.showTitleCloseBtn = showTitleCloseBtn;
    }

    public boolean isShowOptionMenuBtn() {
        return showOptionMenuBtn;
    }

    public void setShowOptionMenuBtn(boolean showOptionMenuBtn) {
        this.showOptionMenuBtn = showOptionMenuBtn;
    }

    @Override
    public String toString() {
        // Lists every field except showTitleCloseBtn, showOptionMenuBtn and showWebDialog.
        return "WebViewParamBean{" +
                "statusBarFontMode=" + statusBarFontMode +
                ", statusBarShowMode=" + statusBarShowMode +
                ", statusBarColor='" + statusBarColor + '\'' +
                ", titleBarBgColor='" + titleBarBgColor + '\'' +
                ", titleBarTintColor='" + titleBarTintColor + '\'' +
                ", url='" + url + '\'' +
                ", showTitleBar=" + showTitleBar +
                ", titleText='" + titleText + '\'' +
                ", isDynamicTitle=" + isDynamicTitle +
                ", configParam='" + configParam + '\'' +
                ", configValue='" + configValue + '\'' +
                '}';
    }

    public String getStatusBarFontMode() {
        return statusBarFontMode;
    }

    public void setStatusBarFontMode(String statusBarFontMode) {
        this.statusBarFontMode = statusBarFontMode;
    }

    public int getStatusBarShowMode() {
        return statusBarShowMode;
    }

    public void setStatusBarShowMode(int statusBarShowMode) {
        this.statusBarShowMode = statusBarShowMode;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
    }
    /**
     * Collects values through chained with* calls and applies them in build(). Its own defaults
     * differ from the bean's: showWebDialog starts false and statusBarFontMode starts null. A
     * built bean therefore holds those values unless the matching with* method or a url query
     * parameter sets them; isDynamicTitle starts true, as in the bean.
     */
    public static final class Builder {
        private String statusBarFontMode;
        private int statusBarShowMode;
        private String statusBarColor;
        private String url;
        private boolean showTitleBar;
        private String titleText;
        private boolean isDynamicTitle = true;
        private String configParam;
        private String configValue;
        private String titleBarBgColor;
        private String titleBarTintColor;
        private boolean showTitleCloseBtn;
        private boolean showOptionMenuBtn;
        private boolean showWebDialog;

        /**
         * Instances come only from aWebViewParamBean().
         */
        private Builder() {
        }

        public static Builder aWebViewParamBean() {
            return new Builder();
        }

        public Builder withUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder withShowTitleBar(boolean showTitleBar) {
            this.showTitleBar = showTitleBar;
            return this;
        }

        public Builder withTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder withIsDynamicTitle(boolean isDynamicTitle) {
            this.isDynamicTitle = isDynamicTitle;
            return this;
        }

        public Builder withStatusBarFontMode(String statusBarFontMode) {
            this.statusBarFontMode = statusBarFontMode;
            return this;
        }

        public Builder withStatusBarShowMode(int statusBarShowMode) {
            this.statusBarShowMode = statusBarShowMode;
            return this;
        }

        public Builder withStatusBarColor(String statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder withConfigParam(String configParam) {
            this.configParam = configParam;
            return this;
        }

        public Builder withConfigValue(String configValue) {
            this.configValue = configValue;
            return this;
        }

        public Builder withTitleBarBgColor(String titleBarBgColor) {
            this.titleBarBgColor = titleBarBgColor;
            return this;
        }

        public Builder withTitleBarTintColor(String titleBarTintColor) {
            this.titleBarTintColor = titleBarTintColor;
            return this;
        }

        public Builder withShowTitleCloseBtn(boolean showTitleCloseBtn) {
            this.showTitleCloseBtn = showTitleCloseBtn;
            return this;
        }

        public Builder withShowOptionMenuBtn(boolean showOptionMenuBtn) {
            this.showOptionMenuBtn = showOptionMenuBtn;
            return this;
        }

        public Builder withShowWebDialog(boolean showWebDialog) {
            this.showWebDialog = showWebDialog;
            return this;
        }

        public WebViewParamBean build() {
            WebViewParamBean webViewParamBean = new WebViewParamBean();
            webViewParamBean.setShowTitleBar(showTitleBar);
            webViewParamBean.setTitleText(titleText);
            webViewParamBean.setDynamicTitle(isDynamicTitle);
            webViewParamBean.setStatusBarShowMode(statusBarShowMode);
            webViewParamBean.setStatusBarColor(statusBarColor);
            webViewParamBean.setStatusBarFontMode(statusBarFontMode);
            webViewParamBean.setConfigParam(configParam);
            webViewParamBean.setConfigValue(configValue);
            webViewParamBean.setTitleBarBgColor(titleBarBgColor);
            webViewParamBean.setTitleBarTintColor(titleBarTintColor);
            webViewParamBean.setShowTitleCloseBtn(showTitleCloseBtn);
            webViewParamBean.setShowOptionMenuBtn(showOptionMenuBtn);
            webViewParamBean.setShowWebDialog(showWebDialog);
            // setUrl comes last: it parses the url's query string, whose values win over the
            // builder's; what the query leaves out keeps the builder's value.
            webViewParamBean.setUrl(url);
            return webViewParamBean;
        }
    }
}
