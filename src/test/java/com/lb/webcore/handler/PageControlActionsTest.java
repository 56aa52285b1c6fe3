/*
 * Checks the page-control handlers of the web shell by calling them from a page under Robolectric
 * and reading the activity's views, window and dialogs afterwards. Each test gets a fresh page
 * from openPage. Handlers whose results come back at once are driven with call, whose returned
 * JSON the test reads. Others are driven with send, and the test then triggers the UI event and
 * idles the main looper before it reads the page's received messages.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ef.webcore.R;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class PageControlActionsTest {
    private ShellPage page;

    @Before
    public void openPage() {
        // The showTitleBar=1 query starts the title bar in view, so hiding and then showing it
        // again can both be observed.
        page = ShellPage.open("https://app.example/controls?showTitleBar=1");
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    @Test
    public void statusBarControlRestylesTheTitleBar() {
        assertEquals("success", page.call("statusBarControl", json("{\"showTitleBar\":\"0\"}")).getString("result"));
        assertEquals(View.GONE, page.activity.findViewById(R.id.ll_titlebar).getVisibility());
        // A tint of #FF0000 becomes the opaque ARGB int 0xFFFF0000, which the title text must
        // report as its current colour.
        page.call("statusBarControl", json("{\"showTitleBar\":\"1\",\"titleBarTintColor\":\"#FF0000\"}"));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.ll_titlebar).getVisibility());
        assertEquals(0xFFFF0000, ((TextView) page.activity.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void statusBarAnswersItsHeightAndNeedsAType() {
        assertEquals("success", page.call("statusBar", json("{\"type\":\"getHeight\"}")).getString("result"));
        assertEquals("1", page.call("statusBar", json("{\"type\":\"isImmersion\"}")).getString("data"));
        // An empty type is refused with an error message in msg, not a result, so the test reads
        // that field.
        assertEquals("type 字段不能为空", page.call("statusBar", json("{\"type\":\"\"}")).getString("msg"));
    }

    @Test
    public void statusBottomBarAnswersTheNavigationBarHeight() {
        assertEquals("success", page.call("statusBottomBar", json("{}")).getString("result"));
    }

    @Test
    public void webDialogSwitchesThePageLoadingDialog() {
        // Driving the WebViewClient by hand stands for a real page load and shows the loading
        // dialog between start and finish.
        page.page.getWebViewClient().onPageStarted(page.webView, "https://app.example/controls", null);
        // After the first load, a page start leaves the web container in view.
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.ll_webview_container).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.page.getWebViewClient().onPageFinished(page.webView, "https://app.example/controls");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An empty string is not a JSON object, so WebDialog answers fail.
        assertEquals("fail", page.call("WebDialog", "").getString("result"));
        // isShow false turns the dialog off for later loads: after the reset, the next page start
        // must create no dialog at all.
        assertEquals("success", page.call("WebDialog", json("{\"isShow\":false}")).getString("result"));
        ShadowDialog.reset();
        page.page.getWebViewClient().onPageStarted(page.webView, "https://app.example/controls", null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenChangeTurnsTheScreenAndScreenStateReadsIt() {
        // screenChange gives no answer back, which is why the returned value is null; its effect
        // is only the requested orientation.
        assertNull(page.call("screenChange", json("{\"orientation\":1}")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());
        // After the landscape request, screenState reports 2.
        assertEquals(2, page.call("screenState", json("{}")).getIntValue("data"));
    }

    @Test
    public void keyBoardHeightReportsTheCoveredHeight() {
        page.send("keyBoardHeight", json("{}"));
        View decor = page.activity.getWindow().getDecorView();
        // Laying the decor view out 600 pixels taller and dispatching a global layout imitates a
        // keyboard opening. Idling the looper delivers the reply, whose data must then be at least
        // 600.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() + 600);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        JSONObject answer = JSONObject.parseObject(page.page.takeReceived().get(0).getString("responseData"));
        assertTrue(Integer.parseInt(answer.getString("data")) >= 600);
    }

    @Test
    public void barVisibilityHidesAndShowsTheStatusBar() {
        page.send("barVisibility", json("{\"isHideBar\":true}"));
        // Hiding the bar makes the status bar colour 0, which is fully transparent; showing it
        // restores opaque white.
        assertEquals(0, page.activity.getWindow().getStatusBarColor());
        page.send("barVisibility", json("{\"isHideBar\":false}"));
        assertEquals(0xFFFFFFFF, page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void keyBoardSecureKeepsTheScreenOutOfCaptures() {
        page.send("keyBoardSecure", json("{}"));
        // FLAG_SECURE keeps the window's content out of screenshots and recordings.
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void screenshotSavesTheWindowAndAnswersIt() {
        // The answer's data is an array whose first entry holds the saved file path and the same
        // image as base64.
        JSONArray shots = page.call("screenshot", json("{\"type\":1}")).getJSONArray("data");
        File saved = new File(shots.getJSONObject(0).getString("path"));
        assertTrue(saved.length() > 0);
        assertFalse(shots.getJSONObject(0).getString("base64").isEmpty());
    }

    @Test
    public void optionMenuShowsItsItemsAndHides() {
        page.call("optionMenu", json("{\"menus\":[{\"title\":\"Search\"},{\"title\":\"Help\"}]}"));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.view_option_menu).getVisibility());
        // The second menu entry fills the second title view, so Help must appear there.
        assertEquals("Help", ((TextView) page.activity.findViewById(R.id.tv_menu_title2)).getText().toString());

        // Tapping the first title sends an optionMenu event to the page, with that item's JSON as
        // its data.
        page.activity.findViewById(R.id.tv_menu_title).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject tap = page.page.takeReceived().get(0);
        assertEquals("optionMenu", tap.getString("handlerName"));
        assertEquals("Search", json(tap.getString("data")).getString("title"));

        assertEquals("success", page.call("hideOptionMenu", json("{}")).getString("result"));
        assertEquals(View.GONE, page.activity.findViewById(R.id.view_option_menu).getVisibility());
        page.call("showOptionMenu", json("{}"));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.view_option_menu).getVisibility());
    }
}
