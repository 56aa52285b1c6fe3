/*
 * Hands each camera preview frame to a registered Handler as a Message whose arg1 and arg2 carry
 * the frame width and height, oriented to match the screen.
 */
package com.telrenor.scanlib.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 相机预览实时回调数据处理
 * Callback for camera previews
 */
final class PreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = PreviewCallback.class.getSimpleName();

    private final CameraConfigurationManager configManager;
    private Handler previewHandler;
    private int previewMessage;

    PreviewCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Until this is called, frames are dropped; the message code set here becomes the what of
     * every forwarded message.
     */
    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // Copied into a local so the null check and the send use the same handler even if
        // setHandler runs in between.
        Handler thePreviewHandler = previewHandler;
        if (cameraResolution != null && thePreviewHandler != null) {
            Point screenResolution = configManager.getScreenResolution();
            Message message ;
            // Portrait screens get the camera width and height swapped
            if(screenResolution.x<screenResolution.y){
                // Example: a 1920x1080 camera on a 1080x1920 portrait screen sends arg1=1080,
                // arg2=1920.
                message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.y, cameraResolution.x,
                        data);
            }else{
                message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y,
                        data);
            }
            message.sendToTarget();
        }
    }
}
