package com.lb.webcore;

/**
 * Passes the host's lifecycle on to the WebView.
 */
public interface WebLifeCycle {
    /**
     * Call each from the host's matching lifecycle callback, onDestroy last.
     */
    void onResume();

    void onPause();

    void onDestroy();
}
