/*
 * Loading dialog that the web UI controller shows and dismisses around page loads.
 */
package com.lb.webcore.custom;

public interface IWebDialog{
    void show(String title);
    boolean setAllowShow(boolean allow);

    boolean allowShow();

    void dismiss();
}
