/*
 * Fragment for CommonWebCoreActivity that takes its WebViewParamBean from the arguments under
 * PARAM_DATA, falling back to an empty bean, shows its title, loads its URL, and wraps the base
 * chrome client so page titles can replace the title bar text.
 */
package com.lb.webcore.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lb.webcore.WebChromeClient;
import com.lb.webcore.window.WebWindowManager;

/**
 * The web page of CommonWebCoreActivity: it loads the URL of the WebViewParamBean handed in under
 * PARAM_DATA and applies its title, title bar and status bar.
 */
public class CommonWebCoreFragment extends WebCoreBaseFragment {
    public static final String PARAM_DATA = "web_view_param_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bean already set is kept; the arguments are read only when none is.
        if (webViewParamBean == null && getArguments() != null) {
            webViewParamBean = (WebViewParamBean) getArguments().getSerializable(PARAM_DATA);
        }
        // An empty bean keeps later reads of the title and URL from failing on null.
        if (webViewParamBean == null) {
            webViewParamBean = new WebViewParamBean();
        }
        webDialog = WebWindowManager.getInstance().getWebDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(webViewParamBean.getTitleText());
        refreshWebViewParams(webViewParamBean);
    }

    @Override
    protected WebChromeClient getWebChromeClient() {
        // The base client is kept so both callbacks still reach it after the title bar is handled.
        final WebChromeClient pageClient = super.getWebChromeClient();
        return new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only dynamic-title pages let the page's own title replace the one set at
                // creation.
                if (webViewParamBean.isDynamicTitle()) {
                    tvTitle.setText(title);
                }
                pageClient.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pageClient.onProgressChanged(view, newProgress);
            }
        };
    }

    @Override
    public String getLoadUrl() {
        return webViewParamBean.getUrl();
    }
}
