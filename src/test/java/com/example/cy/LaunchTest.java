package com.example.cy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ef.webcore.R;
import com.example.cy.config.ConfigApp;
import com.example.cy.lauch.LaunchActivity;
import com.lb.webcore.ui.CommonWebCoreActivity;
import com.lb.webcore.ui.CommonWebCoreFragment;
import com.lb.webcore.ui.WebViewParamBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheWebShellOnTheMainPage() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebCoreActivity.class.getName(), started.getComponent().getClassName());

        CommonWebCoreActivity shell = Robolectric.buildActivity(CommonWebCoreActivity.class, started).setup().get();
        LinearLayout container = shell.findViewById(R.id.ll_webview_container);
        WebView webView = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("https://service.example/app", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shell.findViewById(R.id.ll_titlebar));
    }

    @Test
    public void startMainFromANonActivityContextStartsANewTask() {
        ConfigApp.startMain(RuntimeEnvironment.getApplication(), "https://push.example/page");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebViewParamBean param = (WebViewParamBean) started.getSerializableExtra(CommonWebCoreFragment.PARAM_DATA);
        assertEquals("https://push.example/page", param.getUrl());
    }
}
