/*
 * Checks the debug entry points of the app. The server picker opens the chosen address in the web
 * shell, remembers its choice, and refuses an empty typed address. On a debuggable build, a
 * floating button on a shell page can be dragged, snaps to a side edge, and opens the picker when
 * tapped without moving. A network receiver turns connectivity broadcasts into readable messages.
 * Each check reads started activities from the application shadow, so every started intent is
 * consumed exactly once.
 */
package com.example.cy.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.example.cy.PageShadowWebView;
import com.example.cy.R;
import com.example.cy.ShellPage;
import com.example.cy.debug.view.DragView;
import com.example.cy.receiver.NetworkChangeReceiver;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.CommonWebCoreFragment;
import com.lb.webcore.ui.WebViewParamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class AppDebugTest {

    /**
     * Takes the next started activity, asserts that it is the web shell, and returns the URL
     * carried in its parameter bean. It fails with a NullPointerException when nothing was
     * started.
     */
    private static String openedUrl() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebCoreActivity.class.getName(), started.getComponent().getClassName());
        return ((WebViewParamBean) started.getSerializableExtra(CommonWebCoreFragment.PARAM_DATA)).getUrl();
    }

    @Test
    public void debugScreenOpensTheChosenServerAndChecksItAgainOnReopen() throws Exception {
        AppDebugActivity screen = Robolectric.buildActivity(AppDebugActivity.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.server1)).setChecked(true);
        screen.findViewById(R.id.btnOk).performClick();
        // The first server option maps to the bundled demo asset page.
        assertEquals("file:///android_asset/demo/nativeInterAction.html", openedUrl());
        // The app has that page, which calls one action through the bridge.
        try (InputStream page = screen.getAssets().open("demo/nativeInterAction.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("ospjsBridge.callHandler('deviceInfo'"));
        }
        // The picker closes itself once a page is opened.
        assertTrue(screen.isFinishing());

        // A fresh instance shows the same option checked, so the choice outlives the activity that
        // made it.
        AppDebugActivity again = Robolectric.buildActivity(AppDebugActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.server1)).isChecked());
    }

    @Test
    public void typedAddressOpensOnceAndAnEmptyOneIsRefused() {
        AppDebugActivity screen = Robolectric.buildActivity(AppDebugActivity.class).setup().get();
        // With the address field still empty, the click shows a toast and the screen stays open.
        screen.findViewById(R.id.btnOk_edit).performClick();
        assertEquals("输入地址为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editAddress)).setText("https://typed.example/page");
        screen.findViewById(R.id.btnOk_edit).performClick();
        assertEquals("https://typed.example/page", openedUrl());
        // A valid address both opens the shell and finishes the picker, and openedUrl has already
        // consumed that single start.
        assertTrue(screen.isFinishing());
    }

    private static void touch(DragView view, int action, float x, float y) {
        // The down time and event time are the same, and the event is dispatched straight to the
        // view, so no window or touch slop from the system takes part.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void floatingMenuOnADebuggableAppDragsToAnEdgeAndOpensTheDebugScreen() {
        // Sets FLAG_DEBUGGABLE on the package's application info before the page opens, because
        // the test's premise is a debuggable app showing the floating menu.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShellPage page = ShellPage.open("https://app.example/index.html");
        // Runs posted main-thread work so the floating button exists before it is looked up.
        ShadowLooper.idleMainLooper();
        DragView button = page.activity.findViewById(R.id.floating_menu_div);
        // Gives the button known bounds of 300 to 400 on both axes, so the drag below has fixed
        // numbers.
        button.layout(300, 300, 400, 400);

        // The drag moves from (50,50) to (150,90), a shift of 100 right and 40 down. The top
        // becomes 300 + 40 = 340. Horizontally the button snaps to a side, so only "at an edge" is
        // checked.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_MOVE, 150, 90);
        touch(button, MotionEvent.ACTION_UP, 150, 90);
        assertEquals(340, button.getTop());
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        assertTrue(button.getLeft() == 0 || button.getRight() == screenWidth);
        // A drag must not count as a tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Down and up at the same point count as a tap, which starts the debug screen.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(AppDebugActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkChangeReachesTheReceiversCallback() {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        List<String> heard = new ArrayList<>();
        // The method reference collects each message the receiver reports, in order.
        receiver.setCallBackNetWork(heard::add);
        RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);

        // First broadcast: an active, connected Wi-Fi network. Idling the looper after each
        // broadcast lets the receiver run before the next state is set.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // A null active network stands for no connection, which produces the second message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("当前正在使用wifi", "当前无网络连接"), heard);
    }
}
