package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart (not served): a data set drawn as bars.
 */
public interface IBarDataSet extends IDataSet {
}
