package com.lb.webcore.chartcustomview;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * LineChart manager class
 */
public class MpLineChartManager {
    /**
     * Each manager owns one LineChart and styles it once in the constructor; showLineChart can
     * then be called repeatedly to replace the data.
     */
    private LineChart mLineChart;
    private XAxis mXAxis;                //X axis
    private YAxis mLeftAxis;             //left Y axis
    private YAxis mRightAxis;            //Right Y axis
    private Legend mLegend;              //Line description
    private Context mContext;
    private final MpAndroidChartConfig mpLineChartConfig;
    /**
     * Initialize linechart
     */
    public MpLineChartManager(LineChart mLineChart, MpAndroidChartConfig mpAndroidChartConfig) {
        // The axis and legend fields are read before initLinechart runs, but each setter fetches
        // its own axis again from the chart, so the fields and the chart always refer to the same
        // objects.
        this.mLineChart = mLineChart;
        mXAxis = mLineChart.getXAxis();
        mLeftAxis = mLineChart.getAxisLeft();
        mRightAxis = mLineChart.getAxisRight();
        mLegend = mLineChart.getLegend();
        this.mpLineChartConfig = mpAndroidChartConfig;
        // Styling is applied here, before any data exists, so the axis minimums and formatters
        // already hold when showLineChart sets data.
        initLinechart();
    }

    /**
     * Initialize LineChart
     */
    private void initLinechart() {
        setLineChartProperties();
        //left Y axis
        setLeftAxis();
        //right Y axis
        setRightAxis();
        //X axis
        setXAxis();
        // Set legend
        setLegend();
    }

    /**
     * Set up sample limit lines on the X axis and the left Y axis
     */
    private void setLimitLine() {

        // Every value in this method is fixed. It is never called from initLinechart, and calling
        // it would override the left axis minimum of 0 with -50 and set its maximum to 200.
        String range="Index 10";
        LimitLine limitLine = new LimitLine(10f, range);
        limitLine.setLineWidth(4f);
        limitLine.enableDashedLine(10f, 10f, 0f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine.setTextSize(10f);
        mXAxis.enableGridDashedLine(10f, 10f, 0);

        LimitLine limitLine2 = new LimitLine(150f, "Upper Limit");
        limitLine2.setLineWidth(4f);
        limitLine2.enableDashedLine(10f, 10f, 0f);
        limitLine2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine2.setTextSize(10f);

        LimitLine limitLine3 = new LimitLine(-30f, "Lower Limit");
        limitLine3.setLineWidth(4f);
        limitLine3.enableDashedLine(10f, 10f, 0f);
        limitLine3.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        limitLine3.setTextSize(10f);

//Add limit line
        mLeftAxis.removeAllLimitLines();
        // Both limit lines are drawn inside the 200 to -50 axis range set below. A value of 150
        // sits near the top and -30 near the bottom.
        mLeftAxis.addLimitLine(limitLine2);
        mLeftAxis.addLimitLine(limitLine3);
//Axis range
        mLeftAxis.setAxisMaximum(200f);
        mLeftAxis.setAxisMinimum(-50f);
//Dotted line type
        mLeftAxis.enableGridDashedLine(10f, 10, 0);
//No zero line
        mLeftAxis.setDrawZeroLine(false);
        //Draw the limit lines behind the data
        mLeftAxis.setDrawLimitLinesBehindData(true);


    }

    /**
     * Set BarChart display characteristics
     */
    private void setLineChartProperties() {
        mLineChart.setBackgroundColor(Color.WHITE);
        // This text appears only while the chart has no data, that is, before showLineChart has
        // called setData.
        mLineChart.setNoDataText("统计数据为空");
        //Set description
        Description description = mLineChart.getDescription();
        description.setEnabled(false);
        //Whether the gray grid background is drawn
        mLineChart.setDrawGridBackground(false);
        //Maximum number of values that can be displayed
        mLineChart.setMaxVisibleValueCount(60);
        //Whether to scale the two axes simultaneously in a 2D manner, the default is false, if false, according to the scaling dragged to scale the two axes at the same time, if true, then two fingers can be scaled separately.
        mLineChart.setPinchZoom(false);

        //Animation
        mLineChart.animateXY(2000, 2000);

        //Scalability
        mLineChart.setScaleEnabled(mpLineChartConfig.isScaleEnabled());

        //Touch viewport
        mLineChart.setTouchEnabled(true);

        //Drag
        mLineChart.setDragEnabled(true);

    }

    /**
     * Set legend
     */
    private void setLegend() {
        mLegend = mLineChart.getLegend();
        mLegend.setEnabled(true);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);  //legend v location
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);//legend h location
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);//横向摆放
        // Drawing the legend outside the chart keeps it from overlapping the plotted lines, which
        // matters when word wrap gives it several rows.
        mLegend.setDrawInside(false);//In order to avoid the appearance of the label overlapping the chart
        mLegend.setForm(Legend.LegendForm.SQUARE);//Matching color
        mLegend.setFormSize(9f);//Color size
        mLegend.setTextSize(11f);//Color description size
        mLegend.setXEntrySpace(4f);//Text distance
        mLegend.setWordWrapEnabled(true);//Enable word wrap for labels
    }

    /**
     * Set the display effect X axis
     */
    private void setXAxis() {
        mXAxis = mLineChart.getXAxis();
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// Display at bottom
        // whether draw of lines in grid
        mXAxis.setDrawGridLines(false);
        //Set the minimum interval between x-axis labels to 1
        mXAxis.setGranularity(1f);
    }

    /**
     * Set the display effect of Y axis
     */
    private void setRightAxis() {
        mRightAxis = mLineChart.getAxisRight();
        //Whether to draw coordinates on y axis, default true
        mRightAxis.setEnabled(true);
        //Y axis Minimum value of = zero
        mRightAxis.setAxisMinimum(0f);
        // The value false lets the library round the 8 labels to tidy values instead of spacing
        // them exactly.
        mRightAxis.setLabelCount(8, false);
        mRightAxis.setTextSize(mpLineChartConfig.getChartTvSize());
        mRightAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates toward zero, so 23.9 shows as "23℃" and -0.5 shows as "0℃".
                return  ((int)value)+"℃";
            }
        });
    }

    /**
     * Set the display effect of Y axis
     */
    private void setLeftAxis() {
        mLeftAxis = mLineChart.getAxisLeft();
        //The Y axis is visible. The default is true.
        mLeftAxis.setEnabled(true);
        //Set the minimum value of the Y axis to zero.
        mLeftAxis.setAxisMinimum(0f);
        mLeftAxis.setLabelCount(8,false);
        //Left Y axis scale text
        mLeftAxis.setTextSize(mpLineChartConfig.getChartTvSize());
        // This uses the same formatter as the right axis, so both Y axes show the same truncated
        // integer labels.
        mLeftAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return  ((int)value)+"℃";
            }
        });
    }
    /**
     * Display Basic line chart data
     * @param xValue         X axis labels
     * @param yValue         Y value
     */
    public void showLineChart(List<String> xValue, List<Float> yValue) {
        // Labels are looked up by entry index, so xValue[i] names yValue[i]. An index past the end
        // of xValue gets an empty label.
        mXAxis.setValueFormatter(new IndexAxisValueFormatter(xValue));
        // Passing false lets the library thin out the labels when xValue is long, instead of
        // forcing one label per entry.
        mXAxis.setLabelCount(xValue.size(),false);
        mXAxis.setTextSize(mpLineChartConfig.getChartTvSize());

        List<Entry> entries = new ArrayList<>();


        for (int i = 0; i < yValue.size(); i++) {

            // A BarEntry is an Entry, so the line data set accepts it. x is the list position
            // starting at 0.
            entries.add(new BarEntry(i, yValue.get(i)));

        }
        LineDataSet lineDataSet = new LineDataSet(entries, mpLineChartConfig.getChartDataName());
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawValues(true);
        // Color.parseColor throws IllegalArgumentException when the configured color string cannot
        // be parsed.
        lineDataSet.setColor(Color.parseColor(mpLineChartConfig.getChartColor()));
        lineDataSet.setValueTextSize(mpLineChartConfig.getChartTvSize());
        lineDataSet.setDrawCircles(true);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        List<ILineDataSet> iLineDataSets = new ArrayList<>();
        iLineDataSets.add(lineDataSet);
        /*
         * Set up line data setting
         */
        LineData lineData = new LineData(iLineDataSets);
        lineData.setHighlightEnabled(true);
        lineData.setValueTextSize(mpLineChartConfig.getChartTvSize());

        Description description=new Description();
        description.setText("历史温度折线图");
        mLineChart.setDescription(description);
        // setData replaces any previous data, so each call shows only the new series, once the
        // chart is redrawn.
        mLineChart.setData(lineData);
        mLineChart.invalidate();

    }
}
