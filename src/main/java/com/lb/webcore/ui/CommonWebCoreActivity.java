package com.lb.webcore.ui;

/**
 * The web screen that the app opens for a page; its fragment reads the page's params from the
 * intent extra CommonWebCoreFragment.PARAM_DATA.
 */
public class CommonWebCoreActivity extends WebCoreBaseActivity {

    @Override
    protected WebCoreBaseFragment createWebCoreFragment() {
        // Returns a new fragment each time it is asked.
        return new CommonWebCoreFragment();
    }
}
