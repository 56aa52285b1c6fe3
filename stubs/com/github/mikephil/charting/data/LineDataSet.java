/*
 * Defaults match MPAndroidChart: linear, with circles and holes.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): points joined by a line, straight or curved.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private boolean drawFilled;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawFilled(boolean filled) {
        // The LineChart here never reads this, so no area is filled.
        drawFilled = filled;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean draw) {
        drawCircleHole = draw;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }
}
