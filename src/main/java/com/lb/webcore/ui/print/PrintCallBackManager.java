/*
 * Keeps a single pending callback for the whole process. storeCallback replaces any earlier one,
 * getPendingCallback reads it without removing it, and clearCallback drops it.
 */
package com.lb.webcore.ui.print;

import com.lb.webcore.jsbridge.core.CallBackFunction;

public class PrintCallBackManager {
    private static PrintCallBackManager instance;
    private CallBackFunction pendingCallback;

    /**
     * Synchronized so racing first calls build one instance.
     */
    public static synchronized PrintCallBackManager getInstance() {
        if (instance == null) {
            instance = new PrintCallBackManager();
        }
        return instance;
    }

    public void storeCallback(CallBackFunction callback) {
        this.pendingCallback = callback;
    }

    public CallBackFunction getPendingCallback() {
        return pendingCallback;
    }

    public void clearCallback() {
        this.pendingCallback = null;
    }
}
