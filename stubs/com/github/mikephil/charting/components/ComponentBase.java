package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart (not served): what every chart part has, shown or not, text size
 * and colour.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = Color.DKGRAY;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
