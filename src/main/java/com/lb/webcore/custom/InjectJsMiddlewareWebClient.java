/*
 * Injects a JavaScript bridge into each loaded page and routes signals from the page to a native
 * WebViewBridgeHandler. When a page finishes, the handler is created on first use, the bridge
 * script is read from assets and evaluated, and the handler is told the bridge is loaded. Page
 * JavaScript signals pending messages by navigating to a URL with the message scheme. Both
 * shouldOverrideUrlLoading overloads intercept such URLs, ask the handler to fetch the messages,
 * and stop the WebView from navigating. Certificate errors cancel the load.
 */
package com.lb.webcore.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lb.webcore.MiddlewareWebClientBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InjectJsMiddlewareWebClient extends MiddlewareWebClientBase {
    /**
     * Must exist in the app's assets, because loadBridgeScript opens it again for every finished
     * page.
     */
    public static final String BRIDGE_JS_FILE_NAME = "WebViewJsBridge.js";

    /**
     * Null until the first onPageFinished. After that it stays bound to the WebView of that first
     * finished page, and later pages reuse it.
     */
    protected WebViewBridgeHandler webViewBridgeHandler;


    public WebViewBridgeHandler getWebViewBridgeHandler() {
        return this.webViewBridgeHandler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        //加载URL结束后，创建WebViewBridgeHandler对象，关联加载此URL的WebView
        if (this.webViewBridgeHandler == null) {
            this.webViewBridgeHandler = new WebViewBridgeHandler(webView);
        }
        //加载JS脚本,并立即执行
        String jsContent = loadBridgeScript(webView.getContext());
        // The script is re-read and re-run on every finished page, because navigation discards
        // previously injected JavaScript. A null result skips both the evaluation and
        // onBridgeLoaded.
        if (jsContent != null) {
            //通过注入js脚本的方式加载,而不是通过JavascriptInterface加载
            webView.evaluateJavascript(jsContent, null);
            //脚本注入后通知桥接处理器
            webViewBridgeHandler.onBridgeLoaded();
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Only the scheme is inspected. Message URLs are consumed (true) even when no handler
            // exists yet, so the WebView never tries to load the custom scheme, and such signals
            // before the first finished page trigger no fetch.
            if (WebUrlSchemeHelper.isMessageScheme(uri.getScheme())) {
                if (this.webViewBridgeHandler != null) {
                    this.webViewBridgeHandler.fetchAndMessageFromJs();
                }
                return true;
            }
        }
        // Any other URL, and an empty one, goes to the base class unchanged.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The string-based overload applies the same check. Here an empty URL returns false, so
        // the WebView handles it normally.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (WebUrlSchemeHelper.isMessageScheme(uri.getScheme())) {
            if (this.webViewBridgeHandler != null) {
                this.webViewBridgeHandler.fetchAndMessageFromJs();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 读取assets中的桥接脚本，失败时返回null
     */
    protected static String loadBridgeScript(Context context) {
        InputStream inputStream = null;

        String script;
        try {
            inputStream = context.getAssets().open(BRIDGE_JS_FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;

            // Each line gets a trailing "\n", so line endings are normalised and the result always
            // ends with a newline. The reader decodes with the platform default charset.
            for (line = reader.readLine(); null != line; line = reader.readLine()) {
                builder.append(line);
                builder.append("\n");
            }

            reader.close();
            inputStream.close();
            script = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, yields null, which onPageFinished treats as
            // no script.
            return null;
        } finally {
            // Closes the stream when reading failed before the explicit close. After a successful
            // read, the stream is closed a second time here.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return script;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e("INJECTJS", "onReceivedSslError-----------");
        // The load is refused for every certificate error, so such pages never display. The try
        // only guards the logging that follows.
        handler.cancel();
        try {
            if (error != null) {
                Log.e("onReceivedSslError", error.toString());
            }
        } catch (Exception e) {

        }
    }
}
