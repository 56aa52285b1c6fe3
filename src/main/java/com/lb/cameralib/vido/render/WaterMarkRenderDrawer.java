/*
 * Draws a text watermark over the video frame as one GL pass. onCreated turns the bundle's text,
 * colour and position code into a bitmap and uploads it as a texture. onChanged picks the
 * watermark's offset and looks up the shader locations. Each draw confines the viewport to the
 * watermark rectangle and blends the texture over what is already there. onCreated must run before
 * onChanged, because the offset uses the bitmap size, and both must run before draw; the input
 * texture id is handed back unchanged as the output.
 */
package com.lb.cameralib.vido.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lb.cameralib.vido.util.GlesUtils;

public class WaterMarkRenderDrawer extends BaseRenderDrawer {

    private static final String TAG = "WaterMarkRenderDrawer";
    /**
     * Texture holding the rendered text bitmap, created once in onCreated.
     */
    private int mMarkTextureId;
    /**
     * Stored only so getOutputTextureId can return it; this pass does not sample it.
     */
    private int mInputTextureId;
    /**
     * Shader attribute and uniform locations, valid only after onChanged has run.
     */
    private int avPosition;
    private int afPosition;
    private int sTexture;

    private Bundle mBundle;
    private Context mContext;
    /**
     * Viewport offset of the watermark in pixels, measured from the bottom-left corner.
     */
    private int x;
    private int y;
    /**
     * Pixel size of the text bitmap, set by bitmapFromText and reused as the viewport size.
     */
    private int waterWidth;
    private int waterHeight;
    /**
     * Position code from the bundle; a missing bundle leaves the default "1".
     */
    private String position = "1";

    WaterMarkRenderDrawer(Context context, Bundle bundle) {
        this.mContext = context;
        this.mBundle = bundle;
    }

    /**
     * Besides building the bitmap, this method sets waterWidth, waterHeight and position, which
     * updateWatermarkPosition later reads. The font size is parsed but never applied, so text is
     * always drawn at 16 px.
     */
    private Bitmap bitmapFromText(Context context, Bundle bundle) {
        int color = Color.WHITE;
        String markText = " ";
        if (bundle != null) {
            markText = bundle.getString("markText");
            // A missing or empty text becomes one space, so there is always a string to measure
            // for the bitmap width.
            markText = TextUtils.isEmpty(markText) ? " " : markText;
            try {
                String fontSizeStr = bundle.getString("fontSize");
                if (!TextUtils.isEmpty(fontSizeStr)) {
                    //只做解析，字号固定
                    Float.parseFloat(fontSizeStr);
                }
            } catch (Exception e) {
                Log.d(TAG, "VideoEncoderThread", e);
            }
            try {
                String colorStr = bundle.getString("textColor");
                if (!TextUtils.isEmpty(colorStr)) {
                    // An unparseable colour throws, is logged below, and leaves the colour white.
                    color = Color.parseColor(colorStr);
                }
            } catch (Exception e) {
                Log.d(TAG, "VideoEncoderThread", e);
            }
            position = bundle.getString("position");
            // Replacing null here keeps the later string switch from throwing a
            // NullPointerException.
            position = TextUtils.isEmpty(position) ? "1" : position;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(16.0f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        Paint.FontMetricsInt fontMetric = textPaint.getFontMetricsInt();
        waterWidth = (int) textPaint.measureText(markText);
        // Ascent is negative, so with ascent -15 and descent 4 the height is 19 px.
        waterHeight = fontMetric.descent - fontMetric.ascent;
        Bitmap bitmap = Bitmap.createBitmap(waterWidth, waterHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The baseline sits at leading - ascent; with leading 0 that is -ascent, so the tops of
        // the glyphs touch the top edge of the bitmap.
        canvas.drawText(markText, 0, fontMetric.leading - fontMetric.ascent, textPaint);
        canvas.save();
        return bitmap;
    }


    @Override
    public void setInputTextureId(int textureId){
        this.mInputTextureId = textureId;
    }

    @Override
    public int getOutputTextureId() {
        return mInputTextureId;
    }

    @Override
    protected void onCreated() {
        Bitmap bitmap = bitmapFromText(mContext, mBundle);
        mMarkTextureId = GlesUtils.loadBitmapTexture(bitmap);
    }

    @Override
    protected void onChanged(int width, int height) {
        // Runs first because it needs the bitmap size from onCreated.
        updateWatermarkPosition();
        avPosition = GLES30.glGetAttribLocation(mProgram, "av_Position");
        afPosition = GLES30.glGetAttribLocation(mProgram, "af_Position");
        sTexture = GLES30.glGetUniformLocation(mProgram, "sTexture");
    }

    //x、y为视口偏移，原点在左下角
    private void updateWatermarkPosition() {
        int positionNum = -1;
        // Maps codes to placements: "0" bottom-left, "1" bottom-right, "2" centre, "3" top-left,
        // "4" top-right. An unknown code keeps -1 and falls through to bottom-right, like "1".
        switch (position) {
            case "0":
                positionNum = 0;
                break;
            case "1":
                positionNum = 4;
                break;
            case "2":
                positionNum = 1;
                break;
            case "3":
                positionNum = 2;
                break;
            case "4":
                positionNum = 3;
                break;
            default:
                break;
        }
        switch (positionNum) {
            case 0:
                this.x = 20;
                this.y = 20;
                break;
            case 1://中间
                // Example: width 1280 and waterWidth 100 give x = 640 - 50 = 590.
                this.x = (int)(width / 2f - waterWidth / 2f);
                this.y = (int)(height / 2f - waterHeight / 2f);
                break;
            case 2:
                this.x = 20;
                // The origin is at the bottom, so this y puts the watermark 20 px below the top
                // edge.
                this.y = height - waterHeight - 20;
                break;
            case 3:
                this.x = width - waterWidth - 20;
                this.y = height - waterHeight - 20;
                break;
            default:
                // Example: width 1280 and waterWidth 100 give x = 1280 - 100 - 20 = 1160.
                this.x = width - waterWidth - 20;
                this.y = 20;
                break;
        }
        Log.d(TAG,"updateWatermarkPositionwidth="+width+",height="+height+",waterWidth="+waterWidth+",waterHeight="+waterHeight);
        Log.d(TAG,"updateWatermarkPositionposition="+position+",x="+x+",y="+y);
    }

    @Override
    public void draw(long timestamp, float[] mtx) {
        useProgram();
        viewPort(this.x, this.y, this.waterWidth, this.waterHeight);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_BLEND);
        // Source colour is added unscaled and the destination is scaled by 1 - source alpha, which
        // composites correctly for alpha-premultiplied texels. Fully transparent texels leave the
        // frame untouched.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        onDraw();
        // Blending is switched off again so later passes do not inherit it.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    @Override
    protected void onDraw() {
            GLES30.glEnableVertexAttribArray(avPosition);
            GLES30.glEnableVertexAttribArray(afPosition);
            // With a buffer bound, the final 0 in glVertexAttribPointer is a byte offset into that
            // buffer, not a client pointer.
            GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferId);
            GLES30.glVertexAttribPointer(avPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
            GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mFrameTextureBufferId);
            GLES30.glVertexAttribPointer(afPosition, 2, GLES20.GL_FLOAT, false, 0, 0);
            // Unbinding keeps later attribute setups from reading through these buffers.
            GLES30.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES30.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, mMarkTextureId);
            // Sampler unit 0 matches the texture unit activated just above.
            GLES30.glUniform1i(sTexture, 0);
            GLES30.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VertexCount);
            // Disabling the attributes leaves no enabled arrays for the next drawer to trip over.
            GLES30.glDisableVertexAttribArray(avPosition);
            GLES30.glDisableVertexAttribArray(afPosition);
    }

    @Override
    protected String getFragmentSource() {
        final String fragmentSource = "precision mediump float; " +
                "varying vec2 v_texPo; " +
                "uniform sampler2D sTexture; " +
                "void main() {" +
                "    gl_FragColor = texture2D(sTexture, v_texPo); " +
                "} ";
        return fragmentSource;
    }

    @Override
    protected String getVertexSource() {
        // Positions pass through untransformed, so the vertex buffer must already hold clip-space
        // coordinates.
        final String vertexSource = "attribute vec4 av_Position; " +
                "attribute vec2 af_Position; " +
                "varying vec2 v_texPo; " +
                "void main() { " +
                "    v_texPo = af_Position; " +
                "    gl_Position = av_Position; " +
                "}";
        return vertexSource;
    }

}
