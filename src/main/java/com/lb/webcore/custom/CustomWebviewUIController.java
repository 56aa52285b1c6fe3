/*
 * Shows JavaScript alerts in a native dialog and ties an optional loading dialog to page loads.
 * The dialog is shown when a page starts, but only if it allows showing, and it is dismissed when
 * the page finishes.
 */
package com.lb.webcore.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lb.webcore.AgentWebUIControllerImplBase;

public class CustomWebviewUIController extends AgentWebUIControllerImplBase {

    private Activity mActivity;
    private IWebDialog webDialog;

    public CustomWebviewUIController(Activity activity, IWebDialog iWebDialog) {
        mActivity = activity;
        webDialog = iWebDialog;

    }

    @Override
    public void onSelectItemsPrompt(WebView view, String url, String[] values, Handler.Callback handler) {
        super.onSelectItemsPrompt(view, url, values, handler);
    }

    @Override
    public void onJsAlert(WebView view, String url, String message) {
        // The base class's alert handling is not called here. The dialog has a single button, and
        // that button only dismisses it.
        new AlertDialog.Builder(mActivity).setMessage(message).setTitle("提示").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onPageStarted(WebView view) {
        Log.e(TAG, "页面开始加载");
        // A null dialog turns loading feedback off entirely. allowShow is checked on every page
        // start, so callers can switch it off between loads.
        if (webDialog != null && webDialog.allowShow()){
            webDialog.show("");
        }
    }

    @Override
    public void onPageFinished(WebView view) {
        Log.e(TAG, "页面结束加载");
        // Dismissal runs whether or not allowShow is set, so nothing is left open after a page
        // finishes.
        if (webDialog != null){
            webDialog.dismiss();
        }
    }


}
