package com.lb.webcore;

import android.webkit.WebView;

/**
 * Applies the WebView settings.
 */
public interface IAgentWebSettings {
    /**
     * Applies the settings to webView; the returned settings object lets further calls chain.
     */
    IAgentWebSettings toSetting(WebView webView);
}
