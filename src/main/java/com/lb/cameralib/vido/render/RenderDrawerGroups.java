package com.lb.cameralib.vido.render;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.os.Bundle;
import android.view.Surface;

import com.lb.cameralib.vido.util.GlesUtils;

/**
 * The camera view's drawing, on its GL thread: the camera frame goes into a frame buffer, the
 * watermark is drawn over it, and the result goes to the screen and, while recording, to the
 * encoder's surface.
 */
public class RenderDrawerGroups {
    private final TextureRenderDrawer cameraDrawer = new TextureRenderDrawer(true);
    private final BaseRenderDrawer waterMarkDrawer;
    private final TextureRenderDrawer displayDrawer = new TextureRenderDrawer(false);
    private int frameBuffer;
    private EGLDisplay eglDisplay;
    private EGLSurface recordSurface = EGL14.EGL_NO_SURFACE;

    public RenderDrawerGroups(Context context, Bundle bundle) {
        waterMarkDrawer = new WaterMarkRenderDrawer(context, bundle);
    }

    public void create(int cameraTextureId) {
        cameraDrawer.create();
        cameraDrawer.setInputTextureId(cameraTextureId);
        waterMarkDrawer.create();
        displayDrawer.create();
        frameBuffer = GlesUtils.createFrameBuffer();
    }

    public void surfaceChangedSize(int width, int height) {
        int frameTexture = GlesUtils.createFrameTexture(width, height);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, frameTexture, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        cameraDrawer.surfaceChangedSize(width, height);
        waterMarkDrawer.surfaceChangedSize(width, height);
        displayDrawer.surfaceChangedSize(width, height);
        displayDrawer.setInputTextureId(frameTexture);
    }

    /**
     * Draws one camera frame; timestamp is the frame's time in nanoseconds.
     */
    public void draw(long timestamp, float[] mtx) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer);
        cameraDrawer.draw(timestamp, mtx);
        waterMarkDrawer.draw(timestamp, mtx);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        displayDrawer.draw(timestamp, null);
        if (recordSurface != EGL14.EGL_NO_SURFACE) {
            EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGL14.eglMakeCurrent(eglDisplay, recordSurface, recordSurface, EGL14.eglGetCurrentContext());
            displayDrawer.draw(timestamp, null);
            EGLExt.eglPresentationTimeANDROID(eglDisplay, recordSurface, timestamp);
            EGL14.eglSwapBuffers(eglDisplay, recordSurface);
            EGL14.eglMakeCurrent(eglDisplay, screen, screen, EGL14.eglGetCurrentContext());
        }
    }

    /**
     * From now on each frame is also drawn to the encoder's input surface.
     */
    public void startRecord(Surface encoderSurface) {
        eglDisplay = EGL14.eglGetCurrentDisplay();
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
        recordSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
    }

    public void stopRecord() {
        if (recordSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, recordSurface);
            recordSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
