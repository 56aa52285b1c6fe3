/*
 * Tests the scan, PDA broadcast and signature-board actions of a web shell page. Each test fires
 * an action with `page.send`, takes the next started intent and builds that activity with
 * Robolectric. It then drives the activity with a fake preview surface, synthetic camera frames,
 * clicks or touch strokes, and reads the page's answer through `page.await`. The `OpenedCamera`
 * shadow records the camera the scanner opens, so `startPreview` has to run before
 * `frameWithQrCode`, which reads that recorded camera.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrenor.scanlib.R;
import com.telrenor.scanlib.ScanCaptureActivity;
import com.telrenor.scanlib.signature_board.SignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.List;

/**
 * `NATIVE` graphics mode makes bitmap drawing and decoding produce real pixels, which the
 * signature test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadowWebView.class, ScanActionsTest.OpenedCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActionsTest {
    private ShellPage page;

    /**
     * Robolectric's camera, keeping the one the scanner opened so the test can hand it frames.
     */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Set by the latest `Camera.open` in the process and never cleared between tests. Each
         * test must trigger a new open through `startPreview` before reading it.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to `ShadowCamera.open`, so the scanner still gets Robolectric's usual fake
            // camera.
            opened = ShadowCamera.open();
            return opened;
        }
    }

    @Before
    public void openPage() {
        // Granting these up front lets `openScan` go straight to the scan screen without a
        // permission request. `refusedCameraAnswersAnError` revokes `CAMERA` again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = ShellPage.open("https://app.example/scan.html");
    }

    /**
     * Opens the scan screen's camera as the system does once its preview surface exists.
     */
    private static ShadowCamera startPreview(ScanCaptureActivity scanner) {
        SurfaceView preview = scanner.findViewById(R.id.scan_preview);
        // No real surface exists under Robolectric, so the callbacks registered on the fake holder
        // are invoked by hand. The camera must be opened from them, since `OpenedCamera.opened` is
        // read right after.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return shadowOf(OpenedCamera.opened);
    }

    /**
     * A preview frame (NV21, as the camera gives it) showing a QR code of text.
     */
    private static byte[] frameWithQrCode(ShadowCamera camera, String text) throws Exception {
        // The frame takes the camera's preview size, so the scanner reads it with the dimensions
        // it expects.
        Camera.Size size = OpenedCamera.opened.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // The code is square with the shorter frame side as its edge. For a 640x480 preview it is
        // 480x480 and sits in the top-left corner.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
        // NV21 is a width*height luminance plane followed by interleaved chroma at quarter
        // resolution. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the colour part stays grey. The loop below overwrites only the
        // luminance plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                // Dark modules get luminance 0 and everything else gets 255, including the area
                // outside the code.
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s. Each pass idles the main looper so
        // results posted from a decoding thread reach the activity. On timeout it returns quietly
        // and leaves failure to the later assertions.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void openScanReturnsTheTextOfTheQrCodeInThePreview() throws Exception {
        page.send("openScan", "{}");
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ShadowCamera camera = startPreview(scanner);
        assertTrue(camera.isPreviewing());

        Camera.Size size = OpenedCamera.opened.getParameters().getPreviewSize();
        // A blank frame with no code goes first and is handled before the real one. The scanner
        // has to keep scanning after a frame it can't decode.
        camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        ShadowLooper.idleMainLooper();
        camera.invokePreviewCallback(frameWithQrCode(camera, "ORDER-2024-77"));
        awaitFinish(scanner);

        // The answer arrives asynchronously. `await(1)` collects one message and `answerOf`
        // unwraps the bridge answer from it.
        JSONObject answer = ShellPage.answerOf(page.await(1).get(0));
        assertEquals("ORDER-2024-77", answer.getString("data"));
    }

    @Test
    public void leavingTheScanScreenAnswersCancelled() {
        page.send("openScan", "{}");
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The screen's back button alone, with no scan made, must answer the cancel message.
        scanner.findViewById(R.id.scan_back).performClick();
        assertEquals("扫码取消", ShellPage.answerOf(page.await(1).get(0)).getString("msg"));
    }

    @Test
    public void refusedCameraAnswersAnError() {
        // Revoking the permission granted in `openPage` makes `openScan` go through the permission
        // helper's transparent activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page.send("openScan", "{}");
        Activity asking = Robolectric.buildActivity(UtilsTransActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The denial is fed back with the request code the helper actually used, read from the
        // shadow.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝", ShellPage.answerOf(page.await(1).get(0)).getString("msg"));
    }

    @Test
    public void pageScanGetsTheScanScreenTextBack() throws Exception {
        page.send("handlerWebScan", "{}");
        // `handlerWebScan` starts the scanner for a result from the page's activity. Robolectric
        // doesn't route a finished activity's result back, so `receiveResult` hands it over by
        // hand.
        IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, started.intent).setup().get();
        ShadowCamera camera = startPreview(scanner);
        camera.invokePreviewCallback(frameWithQrCode(camera, "SHELF-3"));
        awaitFinish(scanner);
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // This action answers in `responseData` rather than in a bridge answer unwrapped by
        // `answerOf`.
        assertEquals("SHELF-3", page.await(1).get(0).getString("responseData"));
    }

    @Test
    public void pdaScannerBroadcastReachesThePage() {
        // Simulates a hardware scanner's broadcast. No action is sent first, so the page must
        // already be listening once it is open, and it forwards the code as a `PDAScan` message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "690123"));
        List<JSONObject> messages = page.await(1);
        assertEquals("PDAScan", messages.get(0).getString("handlerName"));
        assertEquals("690123", messages.get(0).getString("data"));
    }

    private static void stroke(View board, float fromX, float toX, float y) {
        // One stroke: DOWN, a MOVE at the midpoint, then UP, 10 ms apart and all at the same y.
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void signatureBoardReturnsTheDrawnStrokeAsPng() {
        page.send("signature", "{}");
        SignatureActivity board = Robolectric.buildActivity(SignatureActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Submit stays disabled until something has been drawn.
        assertTrue(!board.findViewById(R.id.submit).isEnabled());
        View pad = board.findViewById(R.id.board);
        int y = pad.getHeight() / 2;
        // The stroke spans the pad at half height with 20 px margins, so the pad's centre point
        // lies on it.
        stroke(pad, 20, pad.getWidth() - 20, y);
        assertTrue(board.findViewById(R.id.submit).isEnabled());
        board.findViewById(R.id.submit).performClick();

        JSONObject signature = ShellPage.answerOf(page.await(1).get(0)).getJSONObject("data");
        // The action reports the drawing as Base64 PNG data in the `absolutePath` field, under
        // this `resultType` value.
        assertEquals("signture", signature.getString("resultType"));
        byte[] png = Base64.decode(signature.getString("absolutePath"), Base64.DEFAULT);
        Bitmap drawn = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth(), drawn.getWidth());
        // The centre pixel lies on the stroke and must be black. The pixel 2 px from the top is
        // far from the stroke and must be white background.
        assertEquals(Color.BLACK, drawn.getPixel(pad.getWidth() / 2, y));
        assertEquals(Color.WHITE, drawn.getPixel(pad.getWidth() / 2, 2));
    }
}
