/*
 * Image view that the user can drag around the screen and that snaps to the nearer side edge on
 * release. It reports a tap through OnClickCallback only when no drag happened. Touch handling
 * computes new bounds and clamps them to the screen size captured in the constructor. It then
 * hands them to doLayout, which stores them so onDraw can apply them again.
 */
package com.example.cy.debug.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class DragView extends ImageView {
    private final int screenWidth;
    private final int screenHeight;
    boolean isDoLayout = false;
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;
    private int width;
    private int height;
    private float downY;
    private float downX;
    private boolean isDrag = false;

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The vertical limit is the display height minus the status bar, matching the area below
        // the bar.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The drag math caches the measured size and rebuilds right and bottom from left and top.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }


    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once any position has been set, each draw re-applies it, so a layout pass that moves the
        // view back to its default place is undone.
        if (isDoLayout) {
            doLayout(savedLeft, savedTop, savedRight, savedBottom);
        }
    }

    /**
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     */
    public void doLayout(int l, int t, int r, int b) {
        this.isDoLayout = true;
        savedLeft = l;
        savedTop = t;
        savedRight = r;
        savedBottom = b;
        layout(l, t, r, b);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The view snaps by its centre. With screenWidth 1080 and width 120, left 500
                // gives a centre of 560, past 540, so the view moves to 960..1080 while top and
                // bottom stay.
                if ((getLeft() + getWidth() / 2) <= screenWidth / 2) {
                    doLayout(0, getTop(), getWidth(), getBottom());
                } else {
                    doLayout(screenWidth - getWidth(), getTop(), screenWidth, getBottom());
                }
                setPressed(false);
                // A tap counts as a click only if no move passed the 10 px threshold since
                // ACTION_DOWN.
                if (!isDrag && onClickCallback != null) {
                    onClickCallback.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_DOWN: {
                isDrag = false;
                // Down coordinates are relative to the view. Each move shifts the view by the
                // finger's delta, so the finger returns to this same view-relative point and it
                // never needs updating.
                downX = event.getX();
                downY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                //当滑动不是静止位置的时候，处理手势
                if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
                    isDrag = true;
                    int l = (int) (getLeft() + deltaX);
                    int r = l + width;
                    int t = (int) (getTop() + deltaY);
                    int b = t + height;
                    // Clamping keeps the size: with width 120 and screenWidth 1080, l 1000 gives r
                    // 1120, so r becomes 1080 and l becomes 960.
                    if (l < 0) {
                        l = 0;
                        r = l + width;
                    } else if (r > screenWidth) {
                        r = screenWidth;
                        l = r - width;
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + height;
                    } else if (b > screenHeight) {
                        b = screenHeight;
                        t = b - height;
                    }
                    doLayout(l, t, r, b);
                }
            }
            break;
        }
        // Every event is consumed while the view is enabled, so it receives the whole gesture.
        return true;
    }

    private OnClickCallback onClickCallback;


    public OnClickCallback getOnClickCallback() {
        return onClickCallback;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public interface OnClickCallback {
        void onClick(View view);
    }
}
