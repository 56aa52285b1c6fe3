package com.example.cy;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.custom.WebViewBridgeHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the page's half of the JS bridge in a WebView: it keeps the calls the page queues, answers
 * ospjsBridge._fetchQueue() with them, and records each message native sends to the page.
 */
@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {
    private static final String FROM_NATIVE = "ospjsBridge._handleMessageFromObjC(";
    private JSONArray queue = new JSONArray();
    private final List<JSONObject> received = new ArrayList<>();

    public void queue(JSONObject message) {
        queue.add(message);
    }

    /**
     * Messages native sent to the page since the last call.
     */
    public List<JSONObject> takeReceived() {
        List<JSONObject> messages = new ArrayList<>(received);
        received.clear();
        return messages;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (script.equals("ospjsBridge._fetchQueue()")) {
            String messages = queue.toJSONString();
            queue = new JSONArray();
            callback.onReceiveValue(WebViewBridgeHandler.escape(messages));
        } else if (script.startsWith(FROM_NATIVE)) {
            String argument = script.substring(FROM_NATIVE.length(), script.length() - 1);
            received.add(JSONObject.parseObject(WebViewBridgeHandler.unescape(argument)));
        }
    }
}
