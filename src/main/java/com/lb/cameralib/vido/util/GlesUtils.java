/*
 * Builds the OpenGL ES 3 objects the camera renderer draws with: linked shader programs, the
 * external texture that camera frames land in, empty RGBA textures and frame buffer names for
 * off-screen passes, and textures uploaded from bitmaps. Every texture goes through one helper
 * that generates a name, binds it and sets linear filtering with edge clamping. The 2D variants
 * then fill the bound texture and unbind it, while the camera texture is left bound. Each call
 * needs a GL context current on the calling thread.
 */
package com.lb.cameralib.vido.util;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader programs, textures and frame buffers for the GL camera view.
 */
public class GlesUtils {
    private static final String TAG = "GlesUtils";

    /**
     * Compiles both stages through loadShader, then attaches and links them; a link failure is
     * only logged with its info log, and the program name is returned either way.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, loadShader(GLES30.GL_VERTEX_SHADER, vertexSource));
        GLES30.glAttachShader(program, loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource));
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES30.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * Returns the shader name even when compilation fails, with the error only logged; a program
     * built from such a shader then also fails to link in createProgram.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES30.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * The external texture the camera writes its frames to.
     */
    public static int createCameraTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public static int createFrameTexture(int width, int height) {
        int texture = createTexture(GLES30.GL_TEXTURE_2D);
        // Allocates width x height RGBA storage at 8 bits per channel with no initial data (null
        // pixels), so 1080 x 1920 takes 1080 * 1920 * 4 = 8,294,400 bytes.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        // Unbinding keeps later 2D texture calls from changing this texture.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Only generates a frame buffer name; nothing is bound or attached here.
     */
    public static int createFrameBuffer() {
        int[] buffers = new int[1];
        GLES30.glGenFramebuffers(1, buffers, 0);
        return buffers[0];
    }

    public static int loadBitmapTexture(Bitmap bitmap) {
        int texture = createTexture(GLES30.GL_TEXTURE_2D);
        // Uploads the bitmap at mip level 0 into the texture that createTexture left bound, with
        // the format taken from the bitmap.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * Returns with the new texture still bound to target, which the uploads in createFrameTexture
     * and loadBitmapTexture rely on. Linear filtering without mipmaps suits textures whose level 0
     * is the only level filled here, and clamp-to-edge is the only wrap mode external OES textures
     * allow.
     */
    private static int createTexture(int target) {
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        GLES30.glBindTexture(target, textures[0]);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
