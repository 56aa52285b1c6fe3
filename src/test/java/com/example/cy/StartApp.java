/*
 * Drives the app from its launcher intent through a script of bridge calls, keeping a stack of web
 * shells so that each call goes to the newest shell still open. Each non-blank line of the calls
 * file is parsed with fastjson and sent through that shell. After each call, every started
 * activity is drained: intents with a component are built and set up, and web shells among them
 * are pushed. Finished shells are then popped back to the last live one. After the last line, the
 * top activity's window is drawn to a PNG.
 */
package com.example.cy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.lauch.LaunchActivity;
import com.lb.webcore.ui.CommonWebCoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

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

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        // Holds only CommonWebCoreActivity pages, newest on top. The bottom entry is never popped,
        // so peek() always has a page even after every later shell finishes.
        Deque<ShellPage> shells = new ArrayDeque<>();
        shells.push(ShellPage.next());
        Activity top = shells.peek().activity;
        System.out.println("loaded: " + top.getClass().getName() + " " + shells.peek().page.getLastLoadedUrl());
        // The file path comes from the calls system property. If it is absent, Paths.get fails
        // before any call is sent.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines, such as a trailing empty line, are skipped rather than handed to the
            // JSON parser.
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject call = JSONObject.parseObject(line);
            System.out.println("-> " + call.toJSONString());
            // Clearing the shadow's toasts first means the toast printed below can only come from
            // this call.
            ShadowToast.reset();
            // Each call can yield several answers, and every one is printed. The data field is
            // passed as whatever JSON value it holds, not only as a string.
            for (JSONObject answer : shells.peek().send(call.getString("handlerName"), call.get("data"))) {
                System.out.println("<- " + answer.toJSONString());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started;
            // Drains every intent the call started, in order. An intent without a component, such
            // as an implicit share or view intent, is only printed, because there is no class to
            // build.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() == null) {
                    System.out.println("started: " + started);
                    continue;
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                top = controller.get();
                // Other activities still become top, but they have no page to send calls to, so
                // the next call still goes to the newest shell.
                if (top instanceof CommonWebCoreActivity) {
                    shells.push(new ShellPage(controller));
                }
            }
            // Once a shell finishes, focus returns to the one under it. For example, if the stack
            // holds A and B and B finished, B is popped and top becomes A.
            while (shells.size() > 1 && shells.peek().activity.isFinishing()) {
                shells.pop();
                top = shells.peek().activity;
            }
            // The URL is printed only when the top activity is the newest shell, because non-shell
            // activities have no page.
            System.out.println("top: " + top.getClass().getName()
                    + (top == shells.peek().activity ? " " + shells.peek().page.getLastLoadedUrl() : ""));
        }
        File png = new File("target/start-screen.png");
        drawScreen(top, png);
        System.out.println("screen: " + png.getPath());
    }

    private static void drawScreen(Activity top, File png) throws Exception {
        View decor = top.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        // EXACTLY specs force the decor view to 720 by 1280 whatever its layout asks for, so the
        // PNG always has that size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory if needed. A failure here surfaces when the stream below
        // opens.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
