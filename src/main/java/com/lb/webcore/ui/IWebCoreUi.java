package com.lb.webcore.ui;

import android.app.Activity;

import com.lb.webcore.bean.OptionMenuParams;

/**
 * What the bridge handlers may ask of the screen that hosts the page.
 */
public interface IWebCoreUi {

    WebViewParamBean getWebViewParams();

    void refreshWebViewParams(WebViewParamBean webViewParamBean);

    void setOptionMenu(OptionMenuParams optionMenuParams);

    void screenChange(int requestedOrientation);

    /**
     * The activity showing the page, for handlers that need an Activity rather than a Context.
     */
    Activity getWebCoreActivity();

    void setResultData(String data);
}
