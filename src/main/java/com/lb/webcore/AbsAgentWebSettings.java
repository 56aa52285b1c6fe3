package com.lb.webcore;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Default WebView settings: JavaScript (the bridge runs in the page), DOM storage, databases,
 * mixed content and wide viewport; and the downloader that the page's downloads go to.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings, WebListenerManager {

    /**
     * AgentWeb.ready calls this last, after the settings and downloader are applied.
     */
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets window.open run without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets some http content load inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDefaultTextEncodingName("utf-8");
        return this;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        // AgentWeb.ready passes null here, so no downloader is set by that path.
        webView.setDownloadListener(downloadListener);
        return this;
    }
}
