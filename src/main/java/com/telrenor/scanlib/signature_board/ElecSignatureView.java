/*
 * Draws into an offscreen ARGB bitmap that matches the view's size. onSizeChanged makes a new
 * bitmap and whitens it, and touch events extend one Path that is stroked onto that bitmap. onDraw
 * copies the bitmap to the screen.
 */
package com.telrenor.scanlib.signature_board;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad: strokes drawn with a finger on a white picture that getBitmap hands back.
 */
public class ElecSignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Collects every stroke since the last clear; each touch-down starts a new subpath with
     * moveTo.
     */
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private OnDownListener onDownListener;

    public ElecSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 6 dp, so 18 px at density 3.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public interface OnDownListener {
        void onDown();
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize throws away the earlier drawing; Math.max keeps both sides at least 1 because
        // createBitmap rejects a zero size.
        bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        clear();
    }

    public void clear() {
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);
        }
        // Resetting the path keeps old strokes from being drawn again onto the whitened bitmap.
        path.reset();
        invalidate();
    }

    public Bitmap getBitmap() {
        // Returns the live bitmap rather than a copy, so later strokes or a clear change what the
        // caller holds.
        return bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
            if (onDownListener != null) {
                onDownListener.onDown();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            path.lineTo(event.getX(), event.getY());
            // Strokes the whole accumulated path each time, not only the newest segment.
            canvas.drawPath(path, paint);
        }
        invalidate();
        // Returning true claims the gesture, so its MOVE and UP events keep arriving here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
