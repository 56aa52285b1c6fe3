/*
 * Robolectric tests for two push paths. The first is the `initJpush` bridge action, called through
 * a freshly opened `ShellPage`. The second is the push receiver's handling of an opened
 * notification, which should start the web shell screen. `PageShadowWebView` lets Java code drive
 * the page's bridge calls and read their answers.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.example.cy.jpush.AppJPushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.NotificationMessage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class PushActionsTest {
    private ShellPage page;

    @Before
    public void openPage() {
        page = ShellPage.open("https://app.example/push.html");
    }

    @Test
    public void initJpushAnswersTheRegistrationIdOrOpensTheNotificationSettings() {
        // The first answer must start with "android-" and have text after that prefix. The second
        // call must give the same id, so repeated calls can't produce a new id.
        String id = page.call("initJpush", "{}").getString("data");
        assertTrue(id.startsWith("android-") && id.length() > 8);
        assertEquals(id, page.call("initJpush", "{}").getString("data"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications switched off, `initJpush` is expected to give no direct answer.
        // Instead it should start the app's notification settings screen, which is read back as
        // the next started activity.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertNull(page.call("initJpush", "{}"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void openedNotificationOpensTheWebShell() {
        // `setupService` builds the receiver and runs its `onCreate`. The receiver then serves as
        // its own Context for `onNotifyMessageOpened`.
        AppJPushReceiver receiver = Robolectric.setupService(AppJPushReceiver.class);
        NotificationMessage message = new NotificationMessage();
        // Extras are an empty JSON object, so the screen must open even when the notification
        // carries no extra data.
        message.notificationExtras = "{}";
        receiver.onNotifyMessageOpened(receiver, message);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The new-task flag is needed because the start comes from a service context, not an
        // activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("com.lb.webcore.ui.CommonWebCoreActivity", opened.getComponent().getClassName());
    }
}
