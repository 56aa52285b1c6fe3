/*
 * Drops to 60% opacity while pressed and returns to full opacity on release.
 */
package com.galvolia.photos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button that dims while pressed.
 */
public class PressedTextView extends AppCompatTextView {
    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state still reaches the view first, so its drawable states behave as usual.
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
