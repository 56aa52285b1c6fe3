package com.lb.webcore.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.handler.HandlerRegisterHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's side is played by a WebView that records the scripts native evaluates and answers
 * ospjsBridge._fetchQueue() with the queued calls, as the bridge script does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeHandlerTest {
    private final List<String> scripts = new ArrayList<>();
    private String queue;
    private WebView page;
    private InjectJsMiddlewareWebClient client;

    @Before
    public void loadPage() {
        HandlerRegisterHelper.init();
        Context context = RuntimeEnvironment.getApplication();
        page = new WebView(context) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
                if (script.equals("ospjsBridge._fetchQueue()")) {
                    resultCallback.onReceiveValue(WebViewBridgeHandler.escape(queue));
                }
            }
        };
        page.loadUrl("https://app.example/index.html");
        client = new InjectJsMiddlewareWebClient();
        client.onPageFinished(page, "https://app.example/index.html");
    }

    private List<JSONObject> send(String messages) {
        queue = messages;
        scripts.clear();
        assertTrue(client.shouldOverrideUrlLoading(page, "lbjbscheme://__QUEUE_MESSAGE__/"));
        ShadowLooper.idleMainLooper();
        List<JSONObject> answers = new ArrayList<>();
        for (String script : scripts) {
            if (script.startsWith("ospjsBridge._handleMessageFromObjC(")) {
                String arg = script.substring("ospjsBridge._handleMessageFromObjC(".length(), script.length() - 1);
                answers.add(JSONObject.parseObject(WebViewBridgeHandler.unescape(arg)));
            }
        }
        return answers;
    }

    @Test
    public void pageLoadInjectsTheBridgeScript() {
        assertTrue(scripts.get(0).contains("window.ospjsBridge"));
    }

    @Test
    public void registeredActionAnswersItsCallback() {
        List<JSONObject> answers = send("[{\"handlerName\":\"deviceInfo\",\"data\":\"{}\",\"callbackId\":\"cb_1\"}]");
        assertEquals(1, answers.size());
        assertEquals("cb_1", answers.get(0).getString("responseId"));
        assertEquals("success", JSONObject.parseObject(answers.get(0).getString("responseData")).getString("result"));
    }

    @Test
    public void callsAfterAPageResponseInOneBatchAreStillHandled() {
        List<JSONObject> answers = send("[{\"responseId\":\"cb_native\",\"responseData\":\"ok\"},"
                + "{\"handlerName\":\"deviceInfo\",\"data\":\"{}\",\"callbackId\":\"cb_2\"}]");
        assertEquals(1, answers.size());
        assertEquals("cb_2", answers.get(0).getString("responseId"));
    }

    @Test
    public void unknownActionGetsNoAnswerAndAToast() {
        List<JSONObject> answers = send("[{\"handlerName\":\"noSuchAction\",\"data\":\"{}\",\"callbackId\":\"cb_3\"}]");
        assertTrue(answers.isEmpty());
        assertEquals("未注册handlerName：noSuchAction", ShadowToast.getTextOfLatestToast());
    }
}
