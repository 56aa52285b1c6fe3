package com.example.cy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.example.cy.config.ConfigApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page in the web shell, as the app opens it, talking to native through the JS bridge the way
 * the page's bridge script does. Needs PageShadowWebView among the test's shadows.
 */
public class ShellPage {
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    public final WebView webView;
    public final PageShadowWebView page;
    private int callbackId;

    /**
     * The page of a web shell activity that has been set up.
     */
    public ShellPage(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        ViewGroup container = activity.findViewById(R.id.ll_webview_container);
        webView = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        page = Shadow.extract(webView);
        String url = page.getLastLoadedUrl();
        page.getWebViewClient().onPageStarted(webView, url, null);
        page.getWebChromeClient().onProgressChanged(webView, 100);
        page.getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
        page.takeReceived();
    }

    /**
     * Opens url in the web shell through the app's start path.
     */
    public static ShellPage open(String url) {
        ConfigApp.startMain(RuntimeEnvironment.getApplication(), url);
        return next();
    }

    /**
     * The web shell that the app started last, or null when it started none. External storage is
     * mounted as on a device, so that PathUtils' external paths are the app's folders, not the root.
     */
    public static ShellPage next() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).setup();
            ShadowLooper.idleMainLooper();
            return new ShellPage(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one call as the page does and gives back every message native sent to the page.
     */
    public List<JSONObject> send(String handlerName, Object data) {
        JSONObject call = new JSONObject();
        call.put("handlerName", handlerName);
        call.put("callbackId", "cb_" + (++callbackId));
        call.put("data", data == null || data instanceof String ? data : JSONObject.toJSONString(data));
        page.queue(call);
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "lbjbscheme://__QUEUE_MESSAGE__/");
        ShadowLooper.idleMainLooper();
        return page.takeReceived();
    }

    /**
     * Sends one call and waits (up to ten seconds) until native has sent the page count messages,
     * counting those sent at once, and gives them back.
     */
    public List<JSONObject> sendAndAwait(String handlerName, Object data, int count) {
        List<JSONObject> messages = new ArrayList<>(send(handlerName, data));
        messages.addAll(await(count - messages.size()));
        return messages;
    }

    /**
     * Waits (up to ten seconds) until native has sent the page count more messages, and gives
     * back those that came.
     */
    public List<JSONObject> await(int count) {
        List<JSONObject> messages = new ArrayList<>();
        for (int i = 0; i < 500 && messages.size() < count; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
            messages.addAll(page.takeReceived());
        }
        return messages;
    }

    /**
     * The handler's JSON in an answer that native sent to the page.
     */
    public static JSONObject answerOf(JSONObject message) {
        return JSONObject.parseObject(message.getString("responseData"));
    }

    /**
     * Sends one call and gives back the answer to it (the handler's JSON), or null when none came.
     */
    public JSONObject call(String handlerName, Object data) {
        String id = "cb_" + (callbackId + 1);
        for (JSONObject message : send(handlerName, data)) {
            if (id.equals(message.getString("responseId"))) {
                return JSONObject.parseObject(message.getString("responseData"));
            }
        }
        return null;
    }
}
