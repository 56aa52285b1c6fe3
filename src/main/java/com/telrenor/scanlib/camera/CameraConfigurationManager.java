/*
 * Reads the screen size from the display metrics when constructed. CameraManager calls
 * initFromCameraParameters for each camera it opens. That call chooses and applies the preview
 * size, turns on continuous focus when it is offered and sets the display rotation. It also stores
 * the chosen size, which the decoder compares against each frame's width.
 */
package com.telrenor.scanlib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * The screen's size and the preview size chosen for it.
 */
@SuppressWarnings("deprecation")
public final class CameraConfigurationManager {
    /**
     * About two million pixels; larger preview sizes are skipped.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
    private final Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Picks the supported preview size (landscape, as cameras give it) closest to the screen's
     * shape, the largest one up to 1920 x 1080.
     */
    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Long side over short side, so portrait and landscape screens give the same ratio; a
        // 1080x2340 screen gives about 2.17.
        float screenRatio = Math.max(screenResolution.x, screenResolution.y) / (float) Math.min(screenResolution.x, screenResolution.y);
        // Starts from the current preview size, which is kept if no supported size is within the
        // pixel limit.
        Camera.Size best = parameters.getPreviewSize();
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float diff = Math.abs(size.width / (float) size.height - screenRatio);
            // On a 16:9 screen (ratio 1.78), 1920x1080 and 1280x720 both differ by 0, so the wider
            // 1920x1080 wins; 2560x1440 is over the limit.
            if (size.width * size.height <= MAX_PREVIEW_PIXELS
                    && (diff < bestDiff || (diff == bestDiff && size.width > best.width))) {
                best = size;
                bestDiff = diff;
            }
        }
        cameraResolution = new Point(best.width, best.height);
        parameters.setPreviewSize(best.width, best.height);
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // 90 turns the landscape preview upright on a portrait screen.
        camera.setDisplayOrientation(screenResolution.x < screenResolution.y ? 90 : 0);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }
}
