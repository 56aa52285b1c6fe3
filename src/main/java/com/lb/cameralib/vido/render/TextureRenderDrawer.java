package com.lb.cameralib.vido.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;

/**
 * Draws a texture over the whole view: the camera's external texture, turned by the camera's
 * matrix, or a plain 2D texture.
 */
public class TextureRenderDrawer extends BaseRenderDrawer {
    private final boolean camera;
    private int inputTextureId;
    private int avPosition;
    private int afPosition;
    private int uMatrix;
    private float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    TextureRenderDrawer(boolean camera) {
        this.camera = camera;
    }

    @Override
    public void setInputTextureId(int textureId) {
        inputTextureId = textureId;
    }

    @Override
    public int getOutputTextureId() {
        return inputTextureId;
    }

    @Override
    protected void onCreated() {
        avPosition = GLES30.glGetAttribLocation(mProgram, "av_Position");
        afPosition = GLES30.glGetAttribLocation(mProgram, "af_Position");
        uMatrix = GLES30.glGetUniformLocation(mProgram, "u_Matrix");
    }

    @Override
    protected void onChanged(int width, int height) {
    }

    @Override
    public void draw(long timestamp, float[] mtx) {
        if (mtx != null) {
            matrix = mtx;
        }
        super.draw(timestamp, mtx);
    }

    @Override
    protected void onDraw() {
        int target = camera ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES30.GL_TEXTURE_2D;
        GLES30.glUniformMatrix4fv(uMatrix, 1, false, matrix, 0);
        GLES30.glEnableVertexAttribArray(avPosition);
        GLES30.glEnableVertexAttribArray(afPosition);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVertexBufferId);
        GLES30.glVertexAttribPointer(avPosition, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mFrameTextureBufferId);
        GLES30.glVertexAttribPointer(afPosition, 2, GLES30.GL_FLOAT, false, 0, 0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(target, inputTextureId);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, VertexCount);
        GLES30.glBindTexture(target, 0);
        GLES30.glDisableVertexAttribArray(avPosition);
        GLES30.glDisableVertexAttribArray(afPosition);
    }

    @Override
    protected String getVertexSource() {
        return "attribute vec4 av_Position; attribute vec4 af_Position; uniform mat4 u_Matrix; varying vec2 v_texPo; "
                + "void main() { v_texPo = (u_Matrix * af_Position).xy; gl_Position = av_Position; }";
    }

    @Override
    protected String getFragmentSource() {
        return (camera ? "#extension GL_OES_EGL_image_external : require\nprecision mediump float; uniform samplerExternalOES sTexture; "
                : "precision mediump float; uniform sampler2D sTexture; ")
                + "varying vec2 v_texPo; void main() { gl_FragColor = texture2D(sTexture, v_texPo); }";
    }
}
