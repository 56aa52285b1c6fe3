/*
 * Builds and owns a WebView placed in a FrameLayout, with an optional thin progress bar over it
 * and an error page inflated on demand, and adds that frame to the caller's parent. The chain
 * with, setAgentWebParent, useDefaultIndicator and the CommonBuilder setters gathers options;
 * createAgentWeb builds the views at once, and ready or go applies settings, security removals and
 * clients a single time before loading. The WebView's clients report back into this instance:
 * DefaultWebClient calls onPageStarted, onPageFinished and onMainFrameError, which share the
 * mainFrameError flag to decide whether the error page stays visible.
 */
package com.lb.webcore;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Puts a WebView into a parent view with a progress indicator and an error page, applies its
 * settings, downloader and clients (the middleware chain ends in DefaultWebClient), and loads the
 * page. Built as AgentWeb.with(fragment).setAgentWebParent(..).useDefaultIndicator()...
 * .createAgentWeb().ready().go(url).
 */
public final class AgentWeb {

    public enum SecurityType {
        DEFAULT_CHECK,
        /** drops the JavaScript interfaces that the system itself adds to a WebView */
        STRICT_CHECK
    }

    private final CommonBuilder builder;
    private final WebView webView;
    private final ProgressBar indicator;
    private final FrameLayout frame;
    private View errorView;
    private boolean mainFrameError;
    /**
     * These three fields are package-visible for DefaultWebClient, which reads them while handling
     * URLs, alerts and prompts.
     */
    final AgentWebUIControllerImplBase uiController;
    final DefaultWebClient.OpenOtherPageWays openOtherPageWays;
    final boolean interceptUnknownUrl;

    /**
     * All views are built here: the WebView fills the frame, and the optional indicator is added
     * after it so it draws on top.
     */
    private AgentWeb(CommonBuilder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        uiController = builder.uiController != null ? builder.uiController : new AgentWebUIControllerImplBase();
        openOtherPageWays = builder.openOtherPageWays;
        interceptUnknownUrl = builder.interceptUnknownUrl;
        frame = new FrameLayout(activity);
        webView = new WebView(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.useDefaultIndicator) {
            // Its max of 100 matches WebView progress values; its height is 3 dp, e.g. 9 px at
            // density 3.
            indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density)));
        } else {
            indicator = null;
        }
        // index and layoutParams go straight to ViewGroup.addView, so an index of -1 appends the
        // frame after the parent's existing children.
        builder.parent.addView(frame, builder.index, builder.layoutParams);
    }

    /**
     * Every view uses the fragment's activity, so the fragment must be attached when this is
     * called.
     */
    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        // Each call returns a new lambda that hands out the same WebView.
        return () -> webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
            }

            @Override
            public void onPause() {
                webView.onPause();
            }

            @Override
            public void onDestroy() {
                // Loading stops and the WebView leaves its frame before destroy, since destroy is
                // meant for a WebView already removed from the view hierarchy.
                webView.stopLoading();
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    /**
     * The back key walks the WebView history; false when there is none left.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Runs once per instance through PreAgentWeb; settings come first, then the security removals,
     * then the chrome and view clients.
     */
    private void ready() {
        IAgentWebSettings settings = builder.webSettings;
        if (settings != null) {
            settings.toSetting(webView);
            // The downloader passed is null, so through AbsAgentWebSettings the WebView gets no
            // DownloadListener.
            if (settings instanceof WebListenerManager) {
                ((WebListenerManager) settings).setDownloader(webView, null);
            }
            // Hands this instance to the settings subclass's own hook.
            if (settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) settings).bindAgentWebSupport(this);
            }
        }
        if (builder.securityType == SecurityType.STRICT_CHECK) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // The wrapper gets the caller's chrome client, or a plain WebChromeClient when none was
        // set, so it always has a delegate.
        webView.setWebChromeClient(new ChromeClient(builder.chromeClient));
        DefaultWebClient defaultWebClient = new DefaultWebClient(this);
        MiddlewareWebClientBase middleware = builder.middlewareWebClient;
        // With a middleware, the middleware becomes the WebView's client and DefaultWebClient its
        // next link; in both branches DefaultWebClient ends the chain.
        if (middleware != null) {
            middleware.setNext(defaultWebClient);
            webView.setWebViewClient(middleware);
        } else {
            webView.setWebViewClient(defaultWebClient);
        }
    }

    void onPageStarted() {
        // Reset at each page start, so an error from an earlier load no longer keeps the error
        // page up.
        mainFrameError = false;
    }

    void onPageFinished() {
        // The error page is hidden only when this load had no main-frame error; if onPageFinished
        // follows a failed load, the page stays visible.
        if (!mainFrameError && errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    void onMainFrameError(String description) {
        mainFrameError = true;
        // With no error layout set (0, the default), only the flag is recorded and nothing is
        // shown.
        if (builder.errorLayout == 0) {
            return;
        }
        if (errorView == null) {
            // Inflated once and reused for later errors; added last, so it covers the WebView and
            // the indicator.
            errorView = LayoutInflater.from(frame.getContext()).inflate(builder.errorLayout, frame, false);
            // -1, the default, makes the whole error page the reload target; otherwise the given
            // child is used.
            View clickView = builder.errorClickViewId == -1 ? errorView : errorView.findViewById(builder.errorClickViewId);
            clickView.setOnClickListener(v -> webView.reload());
            frame.addView(errorView);
        }
        // When no view with errorTextViewId is found, the description is skipped and the page is
        // still shown.
        TextView textView = errorView.findViewById(builder.errorTextViewId);
        if (textView != null) {
            textView.setText(description);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the caller's chrome client: progress drives the indicator before being passed on,
     * titles pass straight through, and JS alerts go to the UI controller instead of the delegate.
     */
    private class ChromeClient extends android.webkit.WebChromeClient {
        private final android.webkit.WebChromeClient delegate;

        ChromeClient(android.webkit.WebChromeClient delegate) {
            this.delegate = delegate != null ? delegate : new android.webkit.WebChromeClient();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (indicator != null) {
                indicator.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown again for any lower value, e.g. 35
                // shows it and 100 hides it.
                indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
            delegate.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            delegate.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is confirmed at once, and returning true tells the WebView not to show its
            // own dialog, so the page's script goes on without waiting.
            uiController.onJsAlert(view, url, message);
            result.confirm();
            return true;
        }
    }

    /**
     * AgentBuilder holds the activity, IndicatorBuilder adds the parent, and CommonBuilder carries
     * the remaining options.
     */
    public static final class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(new CommonBuilder(activity, parent, index, layoutParams));
        }
    }

    public static final class IndicatorBuilder {
        private final CommonBuilder commonBuilder;

        IndicatorBuilder(CommonBuilder commonBuilder) {
            this.commonBuilder = commonBuilder;
        }

        public CommonBuilder useDefaultIndicator() {
            commonBuilder.useDefaultIndicator = true;
            return commonBuilder;
        }
    }

    /**
     * Defaults: no indicator, no settings, DEFAULT_CHECK security, ASK for other apps, no error
     * page, and no interception of unknown URLs.
     */
    public static final class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final int index;
        private final ViewGroup.LayoutParams layoutParams;
        private boolean useDefaultIndicator;
        private IAgentWebSettings webSettings;
        private android.webkit.WebChromeClient chromeClient;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private AgentWebUIControllerImplBase uiController;
        private int errorLayout;
        private int errorClickViewId = -1;
        private int errorTextViewId;
        private MiddlewareWebClientBase middlewareWebClient;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;

        CommonBuilder(Activity activity, ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings webSettings) {
            this.webSettings = webSettings;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType securityType) {
            this.securityType = securityType;
            return this;
        }

        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase uiController) {
            this.uiController = uiController;
            return this;
        }

        /**
         * The page shown on a main-frame error; the error text goes into errorTextViewId, and a tap
         * on clickViewId (the whole page when -1) reloads.
         */
        public CommonBuilder setMainFrameErrorView(int errorLayout, int clickViewId, int errorTextViewId) {
            this.errorLayout = errorLayout;
            this.errorClickViewId = clickViewId;
            this.errorTextViewId = errorTextViewId;
            return this;
        }

        public CommonBuilder useMiddlewareWebClient(MiddlewareWebClientBase middlewareWebClient) {
            this.middlewareWebClient = middlewareWebClient;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        /**
         * Makes DefaultWebClient report a non-web URL that cannot be parsed or that no activity
         * resolves as handled, so the WebView does not try to load it.
         */
        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            // The AgentWeb constructor runs here, so the frame is already in the parent before
            // ready is called.
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean isReady;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            // Guarded so settings and clients are applied once, even when ready and go are both
            // called.
            if (!isReady) {
                agentWeb.ready();
                isReady = true;
            }
            return this;
        }

        public AgentWeb go(String url) {
            // go calls ready itself, so calling ready first is optional.
            ready();
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
