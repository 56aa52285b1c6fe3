/*
 * Shows a white-stroked frame centered on the tapped point, shrinking from 1.3x to full size over
 * 300 ms. A success or failure result restrokes it green or red and hides it one second later; if
 * no result arrives, it hides three seconds after the tap. Each new tap and each result removes
 * the pending hide before posting its own.
 */
package com.lb.cameralib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The focus frame of the CameraX screen: it moves to the tapped point, turns green when the lens
 * has focused or red when it has not, then hides.
 */
public class CameraxFocusImageView extends AppCompatImageView {
    private static final long HIDE_DELAY = 1000;
    private final GradientDrawable frame = new GradientDrawable();
    private final Runnable hide = () -> setVisibility(View.INVISIBLE);

    public CameraxFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStroke(4, Color.WHITE);
        setImageDrawable(frame);
    }

    public void startFocus(Point point) {
        removeCallbacks(hide);
        frame.setStroke(4, Color.WHITE);
        // Translation is relative to the laid-out position and centers the view on the point: a
        // 100 px view tapped at (500, 800) is shifted by (450, 750).
        setTranslationX(point.x - getWidth() / 2f);
        setTranslationY(point.y - getHeight() / 2f);
        setVisibility(View.VISIBLE);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        postDelayed(hide, 3000);
    }

    public void onFocusSuccess() {
        finish(Color.GREEN);
    }

    public void onFocusFailed() {
        finish(Color.RED);
    }

    private void finish(int color) {
        frame.setStroke(4, color);
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY);
    }
}
