package com.lb.webcore;

import android.webkit.WebView;

/**
 * Gives the WebView that AgentWeb created.
 */
public interface WebCreator {
    /**
     * Callers use this to reach the page's WebView directly.
     */
    WebView getWebView();
}
