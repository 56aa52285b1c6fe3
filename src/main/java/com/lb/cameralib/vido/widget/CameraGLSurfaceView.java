/*
 * Renders camera frames on the GL thread and, while recording, into an encoder as well. The camera
 * writes into a SurfaceTexture created on the GL thread in onSurfaceCreated; each new frame
 * requests a render, and onDrawFrame latches it, passes its timestamp and transform to the
 * drawers, then lets the muxer take the frame when one exists. Surface creation and size changes
 * reach the callback on the main thread. startRecord and stopRecord go through queueEvent, so the
 * muxer is only created, used and released on the GL thread, alongside onDrawFrame.
 */
package com.lb.cameralib.vido.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.lb.cameralib.vido.encoder.MediaMuxerWrapper;
import com.lb.cameralib.vido.render.RenderDrawerGroups;
import com.lb.cameralib.vido.util.GlesUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview of the video screens, drawn with OpenGL ES 3 with the watermark of the
 * bundle; while recording, the same picture and the microphone go into an MP4 at the bundle's
 * "filePath".
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final Bundle bundle;
    private final RenderDrawerGroups drawers;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Reused every frame for the SurfaceTexture's 4x4 texture transform, in the column-major order
     * OpenGL uses.
     */
    private final float[] matrix = new float[16];
    private CameraGLSurfaceViewCallback callback;
    private SurfaceTexture surfaceTexture;
    private MediaMuxerWrapper muxer;
    private int width;
    private int height;

    public interface CameraGLSurfaceViewCallback {
        void onSurfaceViewCreate(SurfaceTexture surfaceTexture);

        void onSurfaceViewChange(int width, int height);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs, Bundle bundle) {
        super(context, attrs);
        this.bundle = bundle;
        drawers = new RenderDrawerGroups(context, bundle);
        setEGLContextClientVersion(3);
        setRenderer(this);
        // Frames are drawn only when requestRender is called, which onFrameAvailable does once per
        // camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setCallback(CameraGLSurfaceViewCallback callback) {
        this.callback = callback;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Stops drawing camera frames, as while the camera is switched.
     */
    public void releaseSurfaceTexture() {
        // With the listener removed, camera frames no longer request renders until
        // resumeSurfaceTexture sets it again.
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    public void resumeSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    public void startRecord() {
        queueEvent(() -> {
            // The encoder takes the size from the last onSurfaceChanged and the bundle's output
            // path and profile; the drawers then also draw into its input surface.
            muxer = new MediaMuxerWrapper(width, height, bundle.getString("filePath"), bundle.getString("avcProfile"));
            drawers.startRecord(muxer.getInputSurface());
        });
    }

    public void stopRecord() {
        queueEvent(() -> {
            if (muxer != null) {
                // Drawing into the encoder surface stops before the encoder stops and is released;
                // clearing muxer ends the drawFrame calls in onDrawFrame.
                drawers.stopRecord();
                muxer.stopVideoEncoder();
                muxer.release();
                muxer = null;
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int cameraTexture = GlesUtils.createCameraTexture();
        // Created on the GL thread with the context current, since updateTexImage later binds each
        // frame to this texture in that context.
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        drawers.create(cameraTexture);
        // Posted so the callback runs on the main thread rather than the GL thread.
        main.post(() -> {
            if (callback != null) {
                callback.onSurfaceViewCreate(surfaceTexture);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        drawers.surfaceChangedSize(width, height);
        main.post(() -> {
            if (callback != null) {
                callback.onSurfaceViewChange(width, height);
            }
        });
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame into the external texture; this must come before the
        // transform and timestamp are read, as both describe the latched frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);
        drawers.draw(surfaceTexture.getTimestamp(), matrix);
        if (muxer != null) {
            muxer.drawFrame();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }
}
