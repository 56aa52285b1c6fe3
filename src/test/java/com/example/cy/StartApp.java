package com.example.cy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.lauch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: runs the app in Robolectric as a launcher and a page would. It starts
 * LaunchActivity, follows the activity it opens, then for each line of the JSON-lines file named
 * by -Dcalls does what the page does (queue the call, navigate to the bridge URL, answer the
 * queue fetch), printing every answer and the activity on top; at the end it draws the top screen
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Activity top;

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        top = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        followStartedActivity();
        WebView webView = findWebView(top.getWindow().getDecorView());
        PageShadowWebView page = Shadow.extract(webView);
        String url = page.getLastLoadedUrl();
        System.out.println("loaded: " + url);
        page.getWebViewClient().onPageStarted(webView, url, null);
        page.getWebChromeClient().onProgressChanged(webView, 100);
        page.getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
        page.takeReceived();

        int callbackId = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject call = JSONObject.parseObject(line);
            call.put("callbackId", "cb_" + (++callbackId));
            if (call.get("data") != null && !(call.get("data") instanceof String)) {
                call.put("data", JSONObject.toJSONString(call.get("data")));
            }
            System.out.println("-> " + call.toJSONString());
            ShadowToast.reset();
            page.queue(call);
            page.getWebViewClient().shouldOverrideUrlLoading(webView, "lbjbscheme://__QUEUE_MESSAGE__/");
            ShadowLooper.idleMainLooper();
            for (JSONObject answer : page.takeReceived()) {
                System.out.println("<- " + answer.toJSONString());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            followStartedActivity();
            System.out.println("top: " + top.getClass().getName());
        }
        File png = new File("target/start-screen.png");
        drawScreen(png);
        System.out.println("screen: " + png.getPath());
    }

    private void followStartedActivity() throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(type, started).setup().get();
            ShadowLooper.idleMainLooper();
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void drawScreen(File png) throws Exception {
        View decor = top.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
