package com.lb.webcore;

import android.webkit.DownloadListener;
import android.webkit.WebView;

/**
 * Sets the listeners of the WebView, such as its downloader.
 */
public interface WebListenerManager {
    /**
     * Sets downloadListener on webView; the returned manager lets more listeners be set in a
     * chain.
     */
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
