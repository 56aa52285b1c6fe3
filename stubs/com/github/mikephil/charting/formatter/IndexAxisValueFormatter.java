package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): labels an axis position with the text at that index,
 * or nothing beyond the list.
 */
public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(List<String> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
