/*
 * Dash lengths given to enableDashedLine are dropped, unlike MPAndroidChart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart (not served): a labelled line across the chart at one value.
 */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private boolean dashed;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float width) {
        // No clamping or dp conversion here, unlike MPAndroidChart's 0.2 to 12 range.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashed = true;
    }

    public boolean isDashedLineEnabled() {
        return dashed;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }
}
