/*
 * Styles a BarChart and fills it with one data set, keeping the chart, its axes, legend and config
 * in static fields. initBarchart stores the config and the chart it names, then styles the chart,
 * left axis, right axis, x axis and legend in that order. showBarChart later uses the stored x
 * axis and config to set labels and build the bars. Because the state is static, the latest
 * initBarchart call decides which chart and settings showBarChart uses.
 */
package com.lb.webcore.chartcustomview;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class MpBarChartManager {
    /**
     * Static and shared by all callers; only one bar chart is configured at a time.
     */
    private static BarChart mBarChart;
    private static XAxis mXBarAxis;
    private static YAxis mBarLeftAxis, mBarRightAxis;
    private static Legend mBarLegend;
    private static MpAndroidChartConfig mBarChartMpAndroidChartConfig;//配置类

    /**
     * 初始化barChart，图表本身取自配置类
     *
     * @param barChart
     * @param mpAndroidChartConfig
     */

    public static void initBarchart(BarChart barChart, MpAndroidChartConfig mpAndroidChartConfig) {

        // The chart that is styled and filled comes from the config, not from barChart;
        // ChartActivity passes the same chart to both.
        mBarChart = mpAndroidChartConfig.getmBarChart();
        // Must be stored before the set* calls below, since they read the text size and scaling
        // flag from it.
        mBarChartMpAndroidChartConfig = mpAndroidChartConfig;

        // These references from barChart are replaced when setXAxis, setLeftAxis, setRightAxis and
        // setLegend read them again from mBarChart.
        mXBarAxis = barChart.getXAxis(); //设置x轴
        mBarLeftAxis = barChart.getAxisLeft();//设置y左轴   2可以左右轴都设置
        mBarRightAxis = barChart.getAxisRight();//设置y右轴
        mBarLegend = barChart.getLegend(); //设置比例图标示

        /**设置barChart的属性*/
        setBarChartProperties();
        /**设置barChart的左边的y轴*/
        setLeftAxis();
        /**设置barChart的右边的y轴*/
        setRightAxis();
        /**设置barChart的x轴*/
        setXAxis();
        /**设置mBarLegend */
        setLegend();
    }

    /**
     * 设置barChart
     */
    private static void setBarChartProperties() {
        mBarChart.setBackgroundColor(Color.WHITE);
        mBarChart.setNoDataText("统计数据为空");//没有数据时显示的文字
        mBarChart.getDescription().setEnabled(false);//不显示描述
        //不显示表格颜色
        mBarChart.setDrawGridBackground(false);
        //背景阴影
        mBarChart.setDrawBarShadow(false);
        // Value labels are drawn above each bar rather than inside it.
        mBarChart.setDrawValueAboveBar(true);
        //一页展示条数
        mBarChart.setMaxVisibleValueCount(60);
        //不能两指缩放
        mBarChart.setPinchZoom(false);
        // 动画
        mBarChart.animateXY(2000, 2000);
        //缩放
        mBarChart.setScaleEnabled(mBarChartMpAndroidChartConfig.isScaleEnabled());
    }

    /**
     * barChart图例 标示
     */
    private static void setLegend() {
        // Read again from mBarChart so the legend matches the chart taken from the config.
        mBarLegend = mBarChart.getLegend();
        mBarLegend.setEnabled(true);
        //显示位置 左下方
        mBarLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mBarLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        mBarLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mBarLegend.setDrawInside(false);
        //图例形状，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        mBarLegend.setForm(Legend.LegendForm.SQUARE);
        //图例形状大小
        mBarLegend.setFormSize(9f);
        //字体大小
        mBarLegend.setTextSize(11f);
        //图例之间的水平间距
        mBarLegend.setXEntrySpace(4f);
        mBarLegend.setWordWrapEnabled(true);
    }

    /**
     * 设置barChart的x轴
     */
    private static void setXAxis() {
        mXBarAxis = mBarChart.getXAxis();
        mXBarAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴位置：顶部/底部
        mXBarAxis.setDrawGridLines(false);//不绘制网格线
        // A step of 1 keeps labels on whole x positions, matching the integer x index given to
        // each BarEntry.
        mXBarAxis.setGranularity(1f);//刻度最小间隔为1
        //字体大小
        mXBarAxis.setTextSize(mBarChartMpAndroidChartConfig.getChartTvSize());
    }

    /**
     * 设置barChart的右边的y轴
     */
    private static void setRightAxis() {
        mBarRightAxis = mBarChart.getAxisRight();
        mBarRightAxis.setEnabled(true);
        // Starting at 0 fits the [0, 300) values ChartActivity supplies; negative values would
        // fall below the visible range.
        mBarRightAxis.setAxisMinimum(0f);
        // false lets the library choose about eight evenly spaced labels instead of forcing
        // exactly eight.
        mBarRightAxis.setLabelCount(8, false);
        //字体大小
        mBarRightAxis.setTextSize(mBarChartMpAndroidChartConfig.getChartTvSize());
    }

    /**
     * 设置barChart的左边的y轴
     */
    private static void setLeftAxis() {
        mBarLeftAxis = mBarChart.getAxisLeft();
        mBarLeftAxis.setEnabled(true);//是否显示Y轴
        mBarLeftAxis.setAxisMinimum(0f);//设置起点坐标为0
        mBarLeftAxis.setLabelCount(8, false);
        //显示位置 内嵌式，还是 外插式
        mBarLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //字体大小
        mBarLeftAxis.setTextSize(mBarChartMpAndroidChartConfig.getChartTvSize());
    }

    /**
     * 显示BarChart数据，需先调用initBarchart
     */
    public static void showBarChart(List<String> xAxisValues, List<Float> yAxisValues) {
        //显示的时候data的标数要和x轴上的标数便宜量对应，不然x轴刻度之间的间距就会小
        mXBarAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));
        // One label per category, for example twelve for the months; false lets the library space
        // them.
        mXBarAxis.setLabelCount(xAxisValues.size(), false);
        ArrayList<BarEntry> entries = new ArrayList<>();
        // Each bar's x is its list index, so value i lines up with label i; values beyond the
        // label list have no matching label.
        for (int i = 0; i < yAxisValues.size(); i++) {
            BarEntry entry = new BarEntry(i, (yAxisValues.get(i)));
            entries.add(entry);
        }
        BarDataSet barDataSet = new BarDataSet(entries, mBarChartMpAndroidChartConfig.getChartDataName());
        // An unparseable color string makes Color.parseColor throw IllegalArgumentException.
        barDataSet.setColor(Color.parseColor(mBarChartMpAndroidChartConfig.getChartColor()));//设置柱形图颜色
        // Uses the same size as the axes, so 0f from an empty size field also hides the values'
        // text size.
        barDataSet.setValueTextSize(mBarChartMpAndroidChartConfig.getChartTvSize());//单个字体大小
        List<IBarDataSet> iBarDataSet = new ArrayList<>();
        iBarDataSet.add(barDataSet);
        BarData barData = new BarData(iBarDataSet);
        // Replaces any earlier data, so each call shows only the latest values.
        mBarChart.setData(barData);
    }
}
