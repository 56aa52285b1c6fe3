/*
 * Tests the window-stack actions of the web shell: opening and closing web windows, popping to a
 * window by index or URL, and native back handling. It also covers opening native screens and the
 * app's settings. Each test opens its own `ShellPage` with a distinct URL, and `ShellPage.next`
 * picks up the window that `pushWindow` started. Lifecycle is driven through `page.controller` to
 * check answers that depend on which screen is in front.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.lb.webcore.ui.CommonWebCoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class WindowActionsTest {

    /**
     * Parses with fastjson, which throws on malformed text, so every literal passed here must be
     * valid JSON.
     */
    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    @Test
    public void pushWindowOpensANewWindowWithItsParams() {
        ShellPage first = ShellPage.open("https://app.example/push-first");
        // `param.defaultTitle` must make the new window show its title bar with that text.
        JSONObject answer = first.call("pushWindow", json("{\"url\":\"https://app.example/second\",\"param\":{\"defaultTitle\":\"Second\"}}"));
        assertEquals("success", answer.getString("result"));
        ShellPage second = ShellPage.next();
        // The new window must load exactly the requested URL.
        assertEquals("https://app.example/second", second.page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, second.activity.findViewById(R.id.ll_titlebar).getVisibility());
        assertEquals("Second", ((TextView) second.activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void pushWindowWithoutUrlIsRefused() {
        ShellPage page = ShellPage.open("https://app.example/push-empty");
        assertEquals("url参数不能为空", page.call("pushWindow", json("{\"url\":\"\"}")).getString("msg"));
        // An empty url is refused with a message, and no activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void popWindowClosesTheTopWindowAndHandsItsDataBelow() {
        ShellPage first = ShellPage.open("https://app.example/pop-first");
        first.call("pushWindow", json("{\"url\":\"https://app.example/pop-second\"}"));
        ShellPage second = ShellPage.next();
        // The first screen is paused as it would be while covered. Its later resume is when
        // `popWindow`'s data is handed to it.
        first.controller.pause();
        second.send("popWindow", "{\"picked\":7}");
        assertTrue(second.activity.isFinishing());

        first.controller.resume();
        ShadowLooper.idleMainLooper();
        // The resume message is expected as the second message the first page received since it
        // last took its messages.
        JSONObject resume = first.page.takeReceived().get(1);
        assertEquals("resume", resume.getString("handlerName"));
        // `popWindow`'s argument arrives unchanged as the data string of the resume message.
        assertEquals("{\"picked\":7}", resume.getString("data"));
    }

    @Test
    public void popToFindsTheWindowByUrlAndRefusesBadTargets() {
        ShellPage first = ShellPage.open("https://app.example/popto-first");
        first.call("pushWindow", json("{\"url\":\"https://app.example/popto-second\"}"));
        ShellPage second = ShellPage.next();
        // With two windows on the stack, index 1 is refused and a URL matching no window is
        // refused. Index -1 with data then closes the current window.
        assertEquals("无效的下标索引", second.call("popTo", json("{\"index\":1}")).getString("msg"));
        assertEquals("未找到匹配的url", second.call("popTo", json("{\"url\":\"https://app.example/nowhere\"}")).getString("msg"));
        second.call("popTo", json("{\"index\":-1,\"data\":\"back\"}"));
        assertTrue(second.activity.isFinishing());
    }

    @Test
    public void navigateBackClosesTheWindowWhenAsked() {
        ShellPage page = ShellPage.open("https://app.example/back");
        assertEquals("success", page.call("navigateBack", json("{\"closeWindow\":true}")).getString("result"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void controlNativeBackHandsTheBackKeyToThePage() {
        ShellPage page = ShellPage.open("https://app.example/control-back");
        assertEquals("success", page.call("controlNativeBack", json("{\"enable\":false}")).getString("result"));
        // With native back disabled, the back key reaches the page as a `goBack` message, and the
        // web view's own `goBack` isn't called.
        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals("goBack", page.page.takeReceived().get(0).getString("handlerName"));
        assertEquals(0, shadowOf(page.webView).getGoBackInvocations());

        // A paused screen leaves the action to the screen in front.
        page.controller.pause();
        // A paused screen gives no answer at all, so the call returns null. Once resumed, the
        // action answers success again.
        assertNull(page.call("controlNativeBack", json("{\"enable\":false}")));
        page.controller.resume();
        assertEquals("success", page.call("controlNativeBack", json("{\"enable\":true}")).getString("result"));
    }

    @Test
    public void pushNativePageOpensAnActivityOfTheAppOrSaysItIsMissing() {
        ShellPage page = ShellPage.open("https://app.example/native");
        // `className` names an activity class of the app, and each entry of `params` becomes a
        // string extra on the started intent.
        JSONObject answer = page.call("pushNativePage", json("{\"className\":\"" + CommonWebCoreActivity.class.getName()
                + "\",\"params\":{\"from\":\"page\"}}"));
        assertEquals("success", answer.getString("result"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebCoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("page", started.getStringExtra("from"));
        // A class that doesn't exist answers "fail" instead of throwing.
        assertEquals("fail", page.call("pushNativePage", json("{\"className\":\"com.example.cy.NoSuchPage\"}")).getString("result"));
    }

    @Test
    public void openNativeSettingOpensThisAppsSettings() {
        ShellPage page = ShellPage.open("https://app.example/settings");
        assertEquals("success", page.call("openNativeSetting", json("{}")).getString("result"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI carries the test app's own package name.
        assertEquals("package:com.example.cy", started.getDataString());
    }
}
