/*
 * Draws one stroked circle at a tapped point while the lens focuses: beginFocus places it in
 * white, endFocus recolors it and schedules cancelFocus 800 ms later, and cancelFocus hides it.
 * The single clear runnable is shared across calls, so each new focus removes a clear still
 * pending from an earlier attempt.
 */
package com.lb.cameralib.vido.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus ring of the Camera1 screens: drawn where the user tapped while the lens focuses,
 * green or red for the outcome, then cleared.
 */
public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int x;
    private int y;
    private boolean focusing;
    private final Runnable clear = this::cancelFocus;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: a 32 dp radius is 96 px at density 3, and the stroke is 3 dp.
        radius = 32 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void beginFocus(int x, int y) {
        this.x = x;
        this.y = y;
        focusing = true;
        paint.setColor(Color.WHITE);
        // Without this, the 800 ms clear posted by the previous endFocus could erase the new ring
        // early.
        removeCallbacks(clear);
        invalidate();
    }

    public void endFocus(boolean success) {
        paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        postDelayed(clear, 800);
    }

    public void cancelFocus() {
        focusing = false;
        removeCallbacks(clear);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusing) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
