package com.lb.webcore;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * The UI that AgentWeb shows for a page: choice prompts, JS alerts, and the page start and end.
 */
public class AgentWebUIControllerImplBase {
    /**
     * Simple name of the runtime class, so subclasses log under their own name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Lets the user choose one of the ways; the callback gets the chosen index as Message.what,
     * or -1 when the prompt is cancelled.
     */
    public void onSelectItemsPrompt(WebView view, String url, String[] ways, Handler.Callback callback) {
        // The dialog needs the view's Activity context. Choosing an item sends only its index; -1
        // comes only from a cancel.
        new AlertDialog.Builder(view.getContext())
                .setItems(ways, (dialog, which) -> callback.handleMessage(Message.obtain(null, which)))
                .setOnCancelListener(dialog -> callback.handleMessage(Message.obtain(null, -1)))
                .show();
    }

    public void onJsAlert(WebView view, String url, String message) {
        // The application context keeps the toast independent of the page's Activity.
        Toast.makeText(view.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty hooks for subclasses; DefaultWebClient calls them on every page start and finish.
     */
    public void onPageStarted(WebView view) {
    }

    public void onPageFinished(WebView view) {
    }
}
