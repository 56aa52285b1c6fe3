package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): the bars of a bar chart.
 */
public class BarData extends ChartData<IBarDataSet> {
    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
