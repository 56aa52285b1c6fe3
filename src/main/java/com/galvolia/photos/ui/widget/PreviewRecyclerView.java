package com.galvolia.photos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pager of the image preview; a RecyclerView laid out by its activity.
 */
public class PreviewRecyclerView extends RecyclerView {

    /**
     * The two-argument constructor lets the view be inflated from layout XML.
     */
    public PreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
