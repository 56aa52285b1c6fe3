/*
 * Checks the web shell's page handling inside a real CommonWebCoreActivity. Each test opens the
 * shell through the app's start entry and takes the WebView from the shell's container. Errors,
 * back navigation and resource interception are driven through the WebView shadow's client, using
 * small hand-made request and error objects. The parameter builder is also checked for reading
 * settings from the URL's query.
 */
package com.lb.webcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.cy.config.ConfigApp;
import com.ef.webcore.R;
import com.lb.webcore.provider.res.ResourceCache;
import com.lb.webcore.provider.res.WebResource;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.WebViewParamBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgentWebTest {
    private CommonWebCoreActivity shell;
    private WebView webView;

    @Before
    public void openShell() {
        // The start entry only launches the shell, so the shell is built from the intent it
        // started.
        ConfigApp.startMain(RuntimeEnvironment.getApplication(), "https://app.example/home");
        shell = Robolectric.buildActivity(CommonWebCoreActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup container = shell.findViewById(R.id.ll_webview_container);
        // Depends on the container's first child holding the WebView as its own first child. A
        // layout change breaks this cast.
        webView = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void builtPageParamsKeepWhatTheUrlSets() {
        // The query parameters defaultTitle and showTitleBar=1 become the title text and the
        // title-bar flag.
        WebViewParamBean params = WebViewParamBean.Builder.aWebViewParamBean().withUrl("https://app.example/p?defaultTitle=Orders&showTitleBar=1").build();
        assertEquals("Orders", params.getTitleText());
        assertTrue(params.isShowTitleBar());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPageWithItsText() {
        // A main-frame failure shows the error page, whose text is the error's description and
        // whose parent view is visible.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error("net::ERR_CONNECTION_REFUSED"));
        TextView errorText = shell.findViewById(R.id.tv_errorinfo);
        assertEquals("net::ERR_CONNECTION_REFUSED", errorText.getText().toString());
        assertEquals(View.VISIBLE, ((View) errorText.getParent()).getVisibility());
    }

    @Test
    public void subresourceErrorLeavesThePage() {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error("img failed"));
        // A failed subresource never inflates the error view, so the lookup finds nothing.
        assertEquals(null, shell.findViewById(R.id.tv_errorinfo));
    }

    @Test
    public void backKeyWalksTheWebHistoryFirst() {
        shadowOf(webView).setCanGoBack(true);
        // With history available, back is consumed and goBack runs once instead of the screen
        // closing.
        assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void registeredResourceIsServedInPlaceOfTheRemoteOne() throws Exception {
        // Maps the remote URL to a bundled asset, which the client then serves with a text/html
        // type.
        ResourceCache.registerResource("https://cdn.example/demo.html", WebResource.TYPE_ASSET, "demo/nativeInterAction.html");
        WebResourceResponse served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://cdn.example/demo.html", false));
        assertEquals("text/html", served.getMimeType());
        try (InputStream page = served.getData()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("ospjsBridge.callHandler('deviceInfo'"));
        }
        // An unregistered URL yields null, which tells the WebView to load it from the network as
        // usual.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("https://cdn.example/other.js", false)));
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return request("https://app.example/home", mainFrame);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A plain GET with no headers, redirect or gesture. Only the URL and the main-frame flag
        // vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(String description) {
        return new WebResourceError() {
            // The code is always ERROR_CONNECT. Only the description differs between tests.
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return description; }
        };
    }
}
