/*
 * Closes the activity when a touch starts at the left edge and ends far enough to the right. Every
 * other touch, and every touch while swipe-back is off, goes on to normal dispatch.
 */
package com.galvolia.common.swipebacklayout.lib.app;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that a swipe from the left edge closes, unless swipe-back is turned off.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final float EDGE_DP = 24;
    private boolean swipeBackEnable = true;
    private float downX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            float density = getResources().getDisplayMetrics().density;
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Only a press within 24 dp of the left edge starts a swipe, and -1 marks none; at
                // density 3 the edge is 72 px.
                downX = ev.getX() <= EDGE_DP * density ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0) {
                // The finger must travel more than a third of the window's width, for example more
                // than 360 px on a 1080 px window.
                boolean swiped = ev.getX() - downX > getWindow().getDecorView().getWidth() / 3f;
                downX = -1;
                if (swiped) {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
