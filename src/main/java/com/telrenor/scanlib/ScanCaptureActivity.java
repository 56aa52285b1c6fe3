/*
 * onCreate styles the views and builds the CameraManager, and onResume starts a decode thread.
 * When the preview surface exists, the camera opens and asks for one frame. The decode handler
 * reads that frame and either finishes with the text or asks for the next frame. onPause closes
 * the camera and stops the thread.
 */
package com.telrenor.scanlib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.telrenor.scanlib.camera.CameraManager;
import com.telrenor.scanlib.model.MNScanConfig;

/**
 * The scan screen: the back camera's preview, each frame decoded by zxing until a code is read,
 * with a frame and hint in the config's colours and an optional torch switch. The text goes to
 * MNScanManager's caller, and to a caller for result under "scanResult".
 */
public class ScanCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * The message code under which each requested frame reaches decodeHandler.
     */
    private static final int MSG_DECODE = 1;
    /**
     * Used only on the decode thread, and reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private CameraManager cameraManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Current torch state; it starts off and the light button flips it.
     */
    private boolean torch;
    /**
     * Lets finishWith report only once, so a later success, cancel or failure is dropped.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture);
        MNScanConfig config = (MNScanConfig) getIntent().getSerializableExtra(MNScanManager.INTENT_KEY_CONFIG);
        if (config == null) {
            // A missing config falls back to the Builder's defaults, whose colours are null and so
            // take the fallbacks in color().
            config = new MNScanConfig.Builder().builder();
        }
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, color(config.getScanColor(), Color.GREEN));
        findViewById(R.id.scan_frame).setBackground(frame);
        findViewById(R.id.scan_mask).setBackgroundColor(color(config.getBgColor(), Color.TRANSPARENT));
        ((TextView) findViewById(R.id.scan_hint)).setTextColor(color(config.getScanHintTextColor(), Color.WHITE));
        View light = findViewById(R.id.scan_light);
        light.setVisibility(config.isShowLightController() ? View.VISIBLE : View.GONE);
        // The field flips even while the camera is closed, when setTorch does nothing.
        light.setOnClickListener(v -> cameraManager.setTorch(torch = !torch));
        findViewById(R.id.scan_back).setOnClickListener(v -> finishWith(MNScanManager.RESULT_CANCEL, null));
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
        cameraManager = new CameraManager(this);
    }

    /**
     * Null strings, empty strings and strings that Color.parseColor rejects all give the fallback;
     * "#FF0000" gives opaque red.
     */
    private static int color(String value, int fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        // Runs on the decode thread. A success is posted to the UI thread; otherwise exactly one
        // more frame is requested, so only one frame is in flight at a time.
        decodeHandler = new Handler(decodeThread.getLooper(), msg -> {
            String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            if (text != null) {
                runOnUiThread(() -> finishWith(MNScanManager.RESULT_SUCCESS, text));
            } else {
                // If the camera is already closed, requestPreviewFrame does nothing and the loop
                // ends.
                cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
            }
            return true;
        });
    }

    @Override
    protected void onPause() {
        // closeDriver also clears the preview callback's handler, so no frame is sent to the
        // thread that is about to quit.
        cameraManager.closeDriver();
        // quit drops pending decode messages; the next onResume makes a new thread and handler.
        decodeThread.quit();
        super.onPause();
    }

    /**
     * Reads a code in an NV21 frame given as the screen shows it, width by height; a portrait frame
     * arrives from the camera turned, height by width, and is turned upright first.
     */
    private String decode(byte[] data, int width, int height) {
        byte[] luminance = data;
        // When the camera's landscape width differs from the given width, the frame is turned 90°
        // clockwise into a buffer that is width by height.
        if (cameraManager.getCameraResolution() != null && cameraManager.getCameraResolution().x != width) {
            luminance = new byte[width * height];
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    // Camera pixel (row y, column x) moves to screen row x, column width-1-y; with
                    // width 1080, camera pixel (0, 0) becomes the top-right pixel (0, 1079).
                    luminance[x * width + width - 1 - y] = data[y * height + x];
                }
            }
        }
        try {
            // Only the first width×height bytes, the Y plane, are read, over the whole frame with
            // no crop and no mirror.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Called in finally, so the reader is reset after every attempt, whether it succeeds
            // or fails.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Also reached when the surface is recreated after a pause, which reopens the camera
            // and restarts the frame loop.
            cameraManager.openDriver(holder);
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        } catch (Exception e) {
            // Any error, including a missing camera, finishes with RESULT_FAIL and the exception's
            // message.
            finishWith(MNScanManager.RESULT_FAIL, e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After onPause has already released the camera, this call finds it null and does nothing.
        cameraManager.closeDriver();
    }

    @Override
    public void onBackPressed() {
        finishWith(MNScanManager.RESULT_CANCEL, null);
    }

    private void finishWith(int code, String text) {
        if (finished) {
            return;
        }
        finished = true;
        Intent data = new Intent();
        // The text goes under the success key on success, and under the error key for cancel and
        // fail; a cancel puts null there.
        data.putExtra(code == MNScanManager.RESULT_SUCCESS ? MNScanManager.INTENT_KEY_RESULT_SUCCESS : MNScanManager.INTENT_KEY_RESULT_ERROR, text);
        // The activity result is a copy of that intent with scanResult added, and it is RESULT_OK
        // only on success.
        setResult(code == MNScanManager.RESULT_SUCCESS ? RESULT_OK : RESULT_CANCELED, new Intent(data).putExtra("scanResult", text));
        // notifyResult hands the result to the stored callback once and clears it, before the
        // screen closes.
        MNScanManager.notifyResult(code, data);
        finish();
    }
}
