/*
 * Adds a draggable floating button on top of an activity's content, and tapping it without
 * dragging opens AppDebugActivity. The show method attaches the inflated container to the window
 * only on its first call, tracked by addedContentView. Later calls, like dismiss, only toggle
 * visibility, so the view stays attached while hidden.
 */
package com.example.cy.debug;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.example.cy.R;
import com.example.cy.debug.view.DragView;

public class FloatMenu {
    private final DragView menuIv;
    private final FrameLayout floatView;
    private final FrameLayout.LayoutParams layoutParams;
    private boolean addedContentView = false;
    private final Activity activity;

    public FloatMenu(Activity context) {
        this.activity = context;
        floatView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.floating_menu, null);
        menuIv = floatView.findViewById(R.id.floating_menu_div);
        menuIv.setOnClickCallback((v) -> context.startActivity(new Intent(context, AppDebugActivity.class)));
        // The container is sized to the full display in pixels and anchored bottom-centre, so
        // DragView can move across the whole screen.
        this.layoutParams = new FrameLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        this.layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void show() {
        if (!addedContentView) {
            activity.getWindow().addContentView(this.floatView, layoutParams);
            addedContentView = true;
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        this.floatView.setVisibility(View.INVISIBLE);
    }
}
