package com.lb.webcore.ui;

import android.view.KeyEvent;

/**
 * The fragment side of the web screen; it also gets the key events of its activity first.
 */
public interface IWebCoreUiFragment extends IWebCoreUi {

    /**
     * True when the fragment handled the key, so the activity stops there.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
