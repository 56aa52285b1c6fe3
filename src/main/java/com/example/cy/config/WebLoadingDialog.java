package com.example.cy.config;

import com.galvolia.common.view.loading.GlobalLoadingDialog;
import com.lb.webcore.custom.IWebDialog;

/**
 * The loading dialog that the web pages show while they load, unless a page turns it off.
 */
public class WebLoadingDialog implements IWebDialog {
    /**
     * True until a page turns it off; show does not read it, so a caller asks allowShow() before
     * showing.
     */
    private boolean allowShow = true;

    @Override
    public void show(String title) {
        GlobalLoadingDialog.show(title);
    }

    @Override
    public boolean setAllowShow(boolean allow) {
        allowShow = allow;
        return allowShow;
    }

    @Override
    public boolean allowShow() {
        return allowShow;
    }

    @Override
    public void dismiss() {
        GlobalLoadingDialog.dismiss();
    }
}
