package com.lb.cameralib.vido.render;

import android.opengl.GLES30;

import com.lb.cameralib.vido.util.GlesUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One drawing step of the camera view: a shader program over a full-view quad, whose vertex and
 * texture coordinates sit in two buffers.
 */
public abstract class BaseRenderDrawer {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] FRAME_TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    protected final int VertexCount = 4;
    protected int mProgram;
    protected int mVertexBufferId;
    protected int mFrameTextureBufferId;
    protected int width;
    protected int height;

    public void create() {
        mProgram = GlesUtils.createProgram(getVertexSource(), getFragmentSource());
        int[] buffers = new int[2];
        GLES30.glGenBuffers(2, buffers, 0);
        mVertexBufferId = buffers[0];
        mFrameTextureBufferId = buffers[1];
        fill(mVertexBufferId, VERTICES);
        fill(mFrameTextureBufferId, FRAME_TEXTURE);
        onCreated();
    }

    private static void fill(int bufferId, float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);
        buffer.position(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, bufferId);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, data.length * 4, buffer, GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }

    public void surfaceChangedSize(int width, int height) {
        this.width = width;
        this.height = height;
        onChanged(width, height);
    }

    public void draw(long timestamp, float[] mtx) {
        useProgram();
        viewPort(0, 0, width, height);
        onDraw();
    }

    protected void useProgram() {
        GLES30.glUseProgram(mProgram);
    }

    protected void viewPort(int x, int y, int width, int height) {
        GLES30.glViewport(x, y, width, height);
    }

    public abstract void setInputTextureId(int textureId);

    public abstract int getOutputTextureId();

    protected abstract void onCreated();

    protected abstract void onChanged(int width, int height);

    protected abstract void onDraw();

    protected abstract String getVertexSource();

    protected abstract String getFragmentSource();
}
