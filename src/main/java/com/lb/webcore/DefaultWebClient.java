package com.lb.webcore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lb.webcore.provider.DefaultH5ResProviderImpl;
import com.lb.webcore.provider.H5ResProvider;

import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * The end of AgentWeb's WebViewClient chain: web URLs load in the WebView; a URL that another app
 * opens goes there as the OpenOtherPageWays say; an unknown scheme is swallowed when asked to
 * intercept it; page start and end reach the UI controller, and a main-frame error shows the error
 * page.
 */
public class DefaultWebClient extends WebViewClient {

    public enum OpenOtherPageWays {
        /** open the other app straight away */
        DERECT,
        /** ask the user first */
        ASK,
        /** never leave the app */
        DISALLOW
    }

    private final AgentWeb agentWeb;
    private final H5ResProvider h5ResProvider = new DefaultH5ResProviderImpl();

    DefaultWebClient(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    /**
     * A resource registered with ResourceCache is answered from its asset or file instead of the
     * network; its MIME type comes from the URL's extension.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // contains is checked first. A registered URL whose stream is null still falls through to
        // the network.
        InputStream resource = h5ResProvider.contains(url) ? h5ResProvider.getResource(url) : null;
        if (resource == null) {
            return null;
        }
        // An unknown extension gives a null MIME type. Every answered resource is labelled UTF-8.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        return new WebResourceResponse(mimeType, "UTF-8", resource);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    /**
     * The String overload is called by older WebViews; both overloads go through handleUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    private boolean handleUrl(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // Returning false lets the WebView load the URL itself. That covers these schemes, in any
        // case, and URLs with no scheme.
        if (scheme == null || scheme.matches("(?i)https?|file|about|data|javascript|blob")) {
            return false;
        }
        Intent intent;
        try {
            // "intent:" URIs become the intent they describe; any other scheme becomes an
            // ACTION_VIEW of the URL.
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            // For an unparseable URL, or one with no app to open it: true swallows it, false hands
            // it back to the WebView.
            return agentWeb.interceptUnknownUrl;
        }
        if (intent.resolveActivity(view.getContext().getPackageManager()) == null) {
            return agentWeb.interceptUnknownUrl;
        }
        // DISALLOW matches neither branch and still returns true, so the URL is neither opened nor
        // loaded.
        if (agentWeb.openOtherPageWays == OpenOtherPageWays.DERECT) {
            startActivity(view, intent);
        } else if (agentWeb.openOtherPageWays == OpenOtherPageWays.ASK) {
            agentWeb.uiController.onSelectItemsPrompt(view, url, new String[]{"打开其他应用", "取消"}, msg -> {
                // Only the first item, index 0, opens the app; the second item and a cancel (-1)
                // do nothing.
                if (msg.what == 0) {
                    startActivity(view, intent);
                }
                return true;
            });
        }
        return true;
    }

    /**
     * The app can become unavailable between resolveActivity and this start; that failure is only
     * printed.
     */
    private static void startActivity(WebView view, Intent intent) {
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        agentWeb.onPageStarted();
        agentWeb.uiController.onPageStarted(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        agentWeb.onPageFinished();
        agentWeb.uiController.onPageFinished(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of subresources are ignored; only the main frame shows the error page.
        if (request.isForMainFrame()) {
            agentWeb.onMainFrameError(String.valueOf(error.getDescription()));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, without asking the user.
        handler.cancel();
    }
}
