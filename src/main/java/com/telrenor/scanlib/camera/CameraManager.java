package com.telrenor.scanlib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the scan screen: its preview on a surface, one preview frame at a time for
 * the decoder, and the torch.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private final CameraConfigurationManager configManager;
    private final PreviewCallback previewCallback;
    private Camera camera;

    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opened and configured once; a later call only reattaches the surface and restarts the
        // preview.
        if (camera == null) {
            // Camera.open() gives the first back-facing camera, or null when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            configManager.initFromCameraParameters(camera);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            // The callback is cleared before release, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The handler is cleared even when no camera was open.
        previewCallback.setHandler(null, 0);
    }

    /**
     * The next preview frame goes to handler as message what: obj the NV21 bytes, arg1 and arg2
     * the width and height as the screen shows them.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // With no open camera the request is dropped and no frame follows.
        if (camera != null) {
            previewCallback.setHandler(handler, what);
            // One-shot: the decoder must ask again for each further frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public Point getCameraResolution() {
        return configManager.getCameraResolution();
    }

    /**
     * Does nothing while the camera is closed.
     */
    public void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
}
