package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart (not served): a selected value, as the selection listener gets it.
 */
public class Highlight {
}
