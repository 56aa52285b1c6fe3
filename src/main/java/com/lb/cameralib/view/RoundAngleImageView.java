/*
 * Clips the image's drawing to its bounds with 6 dp rounded corners.
 */
package com.lb.cameralib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with rounded corners.
 */
public class RoundAngleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final float radius;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The path is rebuilt on every draw so it follows the current size; at density 2 each
        // corner has a 12 px radius.
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
