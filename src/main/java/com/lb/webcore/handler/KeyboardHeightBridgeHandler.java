/*
 * Watches the activity window's layout so it can report the soft keyboard height to the page when
 * the keyboard opens, and run the page's blurFn() when it closes. Each call stores the callback
 * and WebView in fields and adds a global layout listener that reads those fields.
 */
package com.lb.webcore.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

/**
 * 键盘高度动态获取
 *
 * 在桥接js中调用 //键盘高度动态获取
 */
public class KeyboardHeightBridgeHandler extends BridgeHandler {

    public static final KeyboardHeightBridgeHandler INSTANCE = new KeyboardHeightBridgeHandler();

    private KeyboardHeightBridgeHandler() {
    }

    /**
     * Last measured gap in pixels. It starts at 0, so a first layout with no keyboard returns
     * early.
     */
    private int lastKeyboardHeight;
    /**
     * Gaps of 200 px or less count as the keyboard being hidden.
     */
    final int MIN_KEYBOARD_HEIGHT_PX = 200;
    private final Rect windowVisibleDisplayFrame = new Rect();
    /**
     * Replaced on every call, so listeners added earlier also use the newest webView and callback.
     */
    private WebView webView;
    private CallBackFunction callBackFunction;

    @Override
    public boolean handler(Context context, WebView webView, String handlerName, String data, CallBackFunction function) {

        View decorView = ((Activity) context).getWindow().getDecorView();
        callBackFunction = function;
        this.webView = webView;

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Retrieve visible rectangle inside window.
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
            // This is the gap between the decor view's height and the bottom of the visible frame.
            // For example, a height of 2340 and a visible bottom of 1500 give 840.
            final int heightDiff = ((Activity) context).getWindow().getDecorView().getHeight() - windowVisibleDisplayFrame.bottom;

            // Check if the keyboard state has been changed. Return immediately if not.
            if (lastKeyboardHeight == heightDiff) {
                // Skips layouts where the gap is unchanged, so each new height is reported once
                // per change.
                return;
            }
            // In the example above, 840 > 200 sends "840". A gap of 0 calls blurFn() instead.
            boolean keyboardVisible = heightDiff > MIN_KEYBOARD_HEIGHT_PX;
            if (keyboardVisible) {
                //显示键盘的时候通知webView 将当前焦点的地方切到可视区
                callBackFunction.onCallBack(successResponse(String.valueOf(heightDiff)));
            } else {
                //键盘收起的时候通知webView，将页面还原
                this.webView.loadUrl("javascript:blurFn()");
            }
            // Update the keyboard state
            lastKeyboardHeight = heightDiff;

        });

        // Returns at once; results come later from the listener, possibly many times on the same
        // callback.
        return true;
    }


}
