package com.galvolia.common.view.titleBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galvolia.common.utils.StatusBarUtil;

/**
 * Takes the height of the status bar, for content drawn under a transparent one.
 */
public class StatusPlaceholderView extends View {

    public StatusPlaceholderView(Context context) {
        this(context, null);
    }

    public StatusPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height is always the status bar height,
        // whatever layout_height says.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), StatusBarUtil.getStatusBarHeight(getContext()));
    }
}
