package com.galvolia.photos.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that lays out all its rows, for a list inside a scrolling page.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // The grid never scrolls itself, so vertical drags pass to the scrolling page around it.
        return false;
    }
}
