/*
 * Default methods let an activity meet IWebCoreUi by forwarding each call to its web fragment;
 * while getWebCoreFragment returns null the calls do nothing and getWebViewParams returns null.
 * getWebCoreActivity has no default, so the activity supplies it.
 */
package com.lb.webcore.ui;

import com.lb.webcore.bean.OptionMenuParams;

/**
 * The activity side of the web screen: it hands each call on to its web fragment.
 */
public interface IWebCoreUiActivity extends IWebCoreUi {

    /**
     * Asked again on each use, so the calls follow a replaced fragment.
     */
    WebCoreBaseFragment getWebCoreFragment();

    @Override
    default WebViewParamBean getWebViewParams() {
        return getWebCoreFragment() == null ? null : getWebCoreFragment().getWebViewParams();
    }

    @Override
    default void refreshWebViewParams(WebViewParamBean webViewParamBean) {
        if (getWebCoreFragment() != null) {
            getWebCoreFragment().refreshWebViewParams(webViewParamBean);
        }
    }

    @Override
    default void setOptionMenu(OptionMenuParams optionMenuParams) {
        if (getWebCoreFragment() != null) {
            getWebCoreFragment().setOptionMenu(optionMenuParams);
        }
    }

    @Override
    default void screenChange(int requestedOrientation) {
        if (getWebCoreFragment() != null) {
            getWebCoreFragment().screenChange(requestedOrientation);
        }
    }

    @Override
    default void setResultData(String data) {
        if (getWebCoreFragment() != null) {
            getWebCoreFragment().setResultData(data);
        }
    }
}
