/*
 * Forwards each overridden WebViewClient callback to the client given by setNext, so instances can
 * be linked into a chain where a subclass overrides a callback and calls super to pass it along.
 * With no next link, the void callbacks do nothing, both URL-loading checks return false so the
 * WebView loads the URL itself, interception returns null so the network is used, and an SSL error
 * cancels the load.
 */
package com.lb.webcore;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link in AgentWeb's WebViewClient chain: each callback goes on to the next link, and the last
 * link hands it to DefaultWebClient.
 */
public class MiddlewareWebClientBase extends WebViewClient {
    /**
     * Null until setNext is called; every callback checks it before forwarding.
     */
    private WebViewClient next;

    void setNext(WebViewClient next) {
        this.next = next;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (next != null) {
            next.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (next != null) {
            next.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return next != null && next.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return next != null && next.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return next != null ? next.shouldInterceptRequest(view, url) : null;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (next != null) {
            next.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (next != null) {
            next.onReceivedSslError(view, handler, error);
        } else {
            handler.cancel();
        }
    }
}
