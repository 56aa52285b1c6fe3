package com.lb.webcore;

/**
 * The chrome client a screen gives AgentWeb; AgentWeb wraps it so that progress also drives the
 * indicator and JS alerts go to the UI controller.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
