/*
 * Holds chart settings that are set once through the nested Builder and then only read through
 * getters. A caller chains Builder setters and ends with builder(), which copies every Builder
 * field into a new instance. Fields never set keep Java defaults: null for objects and arrays,
 * false for flags and 0f for the text size. ChartActivity sets either the line chart or the bar
 * chart, and MpBarChartManager reads the chart, color, name, scaling flag and text size from here.
 */
package com.lb.webcore.chartcustomview;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import java.io.Serializable;

/**
 * No setters exist on this class, so after construction its fields change only through the array
 * contents it shares with callers.
 */
public class MpAndroidChartConfig implements Serializable {
    private boolean isScaleEnabled;
    private String chartTitle;
    private String chartColor;
    private String chartborderColor;
    /**
     * Primitive, so it is 0f when setChartTVSize is never called; MpBarChartManager uses it for
     * axis labels and bar value text.
     */
    private float chartTvSize;
    /**
     * Either chart may be null; ChartActivity sets only the one being drawn, and MpBarChartManager
     * styles whatever getmBarChart returns.
     */
    private LineChart mLineChart;
    private BarChart mBarChart;
    private String chartDataName;
    private String chartHightColor;
    private boolean hightLight;
    private String[] xData;
    private String[] xyData;
    private String[] ymumData;
    /**
     * Boxed, so null marks a width that was never set.
     */
    private Float xyLineWidth;
    private String xyTvColor;

    /**
     * Private, so instances come only from Builder.builder(); each field is copied one to one, and
     * arrays are stored by reference, not cloned.
     */
    private MpAndroidChartConfig(Builder builder) {
        this.isScaleEnabled = builder.isScaleEnabled;
        this.hightLight = builder.hightLight;
        this.chartTitle = builder.chartTitle;
        this.chartColor = builder.chartColor;
        this.chartborderColor = builder.chartborderColor;
        this.chartHightColor = builder.chartHightColor;
        this.chartTvSize = builder.chartTvSize;
        this.mLineChart = builder.mLineChart;
        this.mBarChart = builder.mBarChart;
        this.chartDataName = builder.chartDataName;
        this.xyLineWidth = builder.xyLineWidth;
        this.xyTvColor = builder.xyTvColor;
        this.xData = builder.xData;
        this.xyData = builder.xyData;
        this.ymumData = builder.ymumData;
    }

    public Float getXyLineWidth() {
        return xyLineWidth;
    }

    public String getXyTvColor() {
        return xyTvColor;
    }

    /**
     * The array returned is the same one passed to setYmumData, so changes to it by either side
     * show through.
     */
    public String[] getYmumData() {
        return ymumData;
    }

    public boolean isScaleEnabled() {
        return isScaleEnabled;
    }


    public String getChartTitle() {
        return chartTitle;
    }

    public String getChartColor() {
        return chartColor;
    }

    public String getChartborderColor() {
        return chartborderColor;
    }


    public float getChartTvSize() {
        return chartTvSize;
    }

    public LineChart getmLineChart() {
        return mLineChart;
    }

    public BarChart getmBarChart() {
        return mBarChart;
    }

    public String getChartDataName() {
        return chartDataName;
    }

    public String getChartHightColor() {
        return chartHightColor;
    }

    public boolean isHightLight() {
        return hightLight;
    }

    public String[] getxData() {
        return xData;
    }

    public String[] getXyData() {
        return xyData;
    }

    /**
     * Each setter returns this for chaining. builder() may be called repeatedly, giving separate
     * configs with the current values.
     */
    public static class Builder {
        private boolean isScaleEnabled;
        private String chartTitle;
        private String chartColor;
        private String chartborderColor;
        private String chartHightColor;
        private boolean hightLight;
        private float chartTvSize;
        private LineChart mLineChart;
        private BarChart mBarChart;
        private String chartDataName;
        private Float xyLineWidth;
        private String xyTvColor;
        private String[] xData;
        private String[] xyData;
        private String[] ymumData;

        /**
         * The final call of a chain; it reads the Builder fields at this moment, so setters called
         * later affect only later configs.
         */
        public MpAndroidChartConfig builder() {
            return new MpAndroidChartConfig(this);
        }

        public Builder setLineChart(LineChart mLineChart) {
            this.mLineChart = mLineChart;
            return this;
        }

        /**
         * Takes a boxed Float; passing null leaves the width unset.
         */
        public Builder setXYLineWidth(Float xyLineWidth){
            this.xyLineWidth = xyLineWidth;
            return this;
        }
        public Builder setXyTvColor(String xyTvColor) {
            this.xyTvColor = xyTvColor;
            return this;
        }
        public Builder setxData(String[] xData) {
            this.xData = xData;
            return this;
        }
        public Builder setYmumData(String[] ymumData) {
            this.ymumData = ymumData;
            return this;
        }

        public Builder setXyData(String[] xyData) {
            this.xyData = xyData;
            return this;
        }

        public Builder setHightLight(boolean hightLight) {
            this.hightLight = hightLight;
            return this;
        }

        public Builder setBarChart(BarChart mBarChart) {
            this.mBarChart = mBarChart;
            return this;
        }

        public Builder setIsScaleEnabled(boolean isScaleEnabled) {
            this.isScaleEnabled = isScaleEnabled;
            return this;
        }

        public Builder setChartTitle(String chartTitle) {
            this.chartTitle = chartTitle;
            return this;
        }

        public Builder setChartColor(String chartColor) {
            this.chartColor = chartColor;
            return this;
        }

        public Builder setChartBorderColor(String chartborderColor) {
            this.chartborderColor = chartborderColor;
            return this;
        }

        public Builder setChartHightColor(String chartHightColor) {
            this.chartHightColor = chartHightColor;
            return this;
        }

        /**
         * The same size is used for x-axis, left and right y-axis labels and bar values in
         * MpBarChartManager.
         */
        public Builder setChartTVSize(float chartTVSize) {
            this.chartTvSize = chartTVSize;
            return this;
        }

        public Builder setChartDataName(String chartDataName) {
            this.chartDataName = chartDataName;
            return this;
        }

    }
}
