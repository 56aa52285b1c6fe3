package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): what a chart reads of a data set.
 */
public interface IDataSet {
    List<? extends Entry> getEntries();

    String getLabel();

    int getColor();

    float getValueTextSize();

    boolean isDrawValuesEnabled();
}
