package com.lb.cameralib.vido.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The one Camera1 camera of the video screens: which lens, opening and closing it, the preview
 * size and focus.
 */
@SuppressWarnings("deprecation")
public class CameraUtils {
    private static final String TAG = "CameraUtils";
    private static Camera camera;
    private static int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Chooses the lens that openCamera opens next: 0 back, 1 front.
     */
    public static void releaseCameraId(int id) {
        cameraId = id;
    }

    public static Camera getCamera() {
        return camera;
    }

    public static void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "openCamera " + cameraId, e);
            }
        }
    }

    public static void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static void switchCameraId() {
        cameraId = isBackCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static boolean isBackCamera() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static void setDisplay(SurfaceTexture surfaceTexture) {
        try {
            if (camera != null) {
                camera.setPreviewTexture(surfaceTexture);
            }
        } catch (IOException e) {
            Log.e(TAG, "setDisplay", e);
        }
    }

    /**
     * Starts the preview at the largest supported size with the view's shape, up to 1920 pixels
     * long for sizeLevel "h" and 1280 otherwise, turned to the screen.
     */
    public static void startPreview(Activity activity, int viewWidth, int viewHeight, String sizeLevel) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int maxSide = "h".equals(sizeLevel) ? 1920 : 1280;
        float ratio = Math.max(viewWidth, viewHeight) / (float) Math.max(1, Math.min(viewWidth, viewHeight));
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float sizeRatio = size.width / (float) size.height;
            if (size.width > maxSide || (best != null && (Math.abs(sizeRatio - ratio) > Math.abs(best.width / (float) best.height - ratio)
                    || (Math.abs(sizeRatio - ratio) == Math.abs(best.width / (float) best.height - ratio) && size.width < best.width)))) {
                continue;
            }
            best = size;
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation(activity));
        camera.startPreview();
    }

    private static int displayOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Focuses on focusPoint of a view of viewSize, then reports through callback.
     */
    public static void newCameraFocus(Point focusPoint, Point viewSize, Camera.AutoFocusCallback callback) {
        if (camera == null || viewSize.x == 0 || viewSize.y == 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int x = focusPoint.x * 2000 / viewSize.x - 1000;
        int y = focusPoint.y * 2000 / viewSize.y - 1000;
        Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }
}
