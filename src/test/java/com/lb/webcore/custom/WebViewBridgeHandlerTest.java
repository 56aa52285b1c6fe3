/*
 * Drives a page's JavaScript bridge under Robolectric, with PageShadowWebView installed as the
 * WebView shadow, and checks what the native side sends back. Each test opens a fresh ShellPage in
 * loadPage, sends a named action, and reads the JSON answers. Each answer carries a responseId
 * naming the page's callback and a responseData JSON string.
 */
package com.lb.webcore.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class WebViewBridgeHandlerTest {
    private ShellPage shell;

    @Before
    public void loadPage() {
        shell = ShellPage.open("https://app.example/index.html");
    }

    @Test
    public void pageLoadInjectsTheBridgeScript() {
        assertTrue(shell.page.getLastEvaluatedJavascript().contains("window.ospjsBridge"));
    }

    @Test
    public void registeredActionAnswersItsCallback() {
        // The test expects exactly one answer, tagged with the first callback id cb_1 and holding
        // a success result, which shows the handler was found and replied.
        List<JSONObject> answers = shell.send("screenState", "{}");
        assertEquals(1, answers.size());
        assertEquals("cb_1", answers.get(0).getString("responseId"));
        assertEquals("success", JSONObject.parseObject(answers.get(0).getString("responseData")).getString("result"));
    }

    @Test
    public void callsAfterAPageResponseInOneBatchAreStillHandled() {
        // A response to a native call is queued ahead of the action, so both go over in one batch;
        // the action after it must still get its own cb_1 answer.
        shell.page.queue(JSONObject.parseObject("{\"responseId\":\"cb_native\",\"responseData\":\"ok\"}"));
        List<JSONObject> answers = shell.send("screenState", "{}");
        assertEquals(1, answers.size());
        assertEquals("cb_1", answers.get(0).getString("responseId"));
    }

    @Test
    public void unknownActionGetsNoAnswerAndAToast() {
        // An unregistered name gets no answer at all; the toast naming it is the only sign of the
        // failure.
        assertTrue(shell.send("noSuchAction", "{}").isEmpty());
        assertEquals("未注册handlerName：noSuchAction", ShadowToast.getTextOfLatestToast());
    }
}
