/*
 * A frame layout that adds one default spinner, centred, as soon as it is inflated from XML.
 */
package com.galvolia.common.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred over the content while it loads.
 */
public class EFLoadingView extends FrameLayout {

    public EFLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner is added before any children declared in the layout, so those children draw
        // above it.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
