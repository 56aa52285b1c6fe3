package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart (not served): a data set drawn as a line.
 */
public interface ILineDataSet extends IDataSet {
    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    LineDataSet.Mode getMode();
}
