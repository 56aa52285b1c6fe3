/*
 * Shows a screen where the user picks a chart color, data-set name, text size and title, then
 * draws either a line chart or a bar chart. Every click goes through onClick, which tells the
 * views apart by id. The four color images only store a hex string in mImChartColor. The two chart
 * buttons read the current field values into a new MpAndroidChartConfig and pass it to a chart
 * manager. The line chart uses fixed sample data; the bar chart uses twelve random values, and
 * MpBarChartManager.initBarchart must run before showBarChart.
 */
package com.lb.webcore.chartcustomview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ef.webcore.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends AppCompatActivity implements
        OnChartValueSelectedListener, View.OnClickListener {

    private LineChart mLineChart;
    private BarChart mBarChart;
    private Button mBtnLineChart;
    private Button mBtnBarChart;
    private ImageView mIgOrange;
    private ImageView mIgRed;
    private ImageView mIgYellow;
    private ImageView mIgGreen;
    private CheckBox mCbScale;
    /**
     * Default color until one of the four color images is tapped; the bar chart later turns this
     * hex string into a color with Color.parseColor.
     */
    private String mImChartColor = "#9013fe";//chart颜色
    private EditText mEdChartDataName;//数据名字
    /**
     * Starts at 0f and changes only when readChartTvSize parses the size field, so a bar chart
     * drawn before any valid size is entered gets 0f text.
     */
    private float mFChartTvSize;//字体大小
    private EditText mEdChartTvSize;
    private EditText mEdTitle;//header标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        mLineChart = findViewById(R.id.lineChart);
        mBarChart = findViewById(R.id.barChart);
        mCbScale = findViewById(R.id.cb_scale_enabled);
        mEdTitle = findViewById(R.id.ed_title);
        mEdChartTvSize = findViewById(R.id.ed_chart_tv_size);
        mEdChartDataName = findViewById(R.id.ed_chart_data_name);
        mBtnLineChart = findViewById(R.id.btn_lineChart);
        mBtnBarChart = findViewById(R.id.btn_Bar_Chart);
        mIgRed = findViewById(R.id.iv_red);
        mIgOrange = findViewById(R.id.iv_orange);
        mIgYellow = findViewById(R.id.iv_yellow);
        mIgGreen = findViewById(R.id.iv_green);

        // All six clickable views share this one listener, so a new clickable view needs both a
        // registration here and an id branch in onClick.
        mBtnLineChart.setOnClickListener(this);
        mBtnBarChart.setOnClickListener(this);
        mIgRed.setOnClickListener(this);
        mIgOrange.setOnClickListener(this);
        mIgYellow.setOnClickListener(this);
        mIgGreen.setOnClickListener(this);
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_lineChart) {
            mLineChart.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.GONE);

            // Seven labels paired by index with the seven values in counted, for example "今天" with
            // 11.13f.
            List<String> month_name = new ArrayList<>();
            month_name.add("昨天");
            month_name.add("今天");
            month_name.add("明天");
            month_name.add("周五");
            month_name.add("周六");
            month_name.add("周日");
            month_name.add("周一");
            List<Float> counted = new ArrayList<>();
            counted.add(8.26f);
            counted.add(11.13f);
            counted.add(16.15f);
            counted.add(22.29f);
            counted.add(18.43f);
            counted.add(26.55f);
            counted.add(20.52f);
            // The line chart is drawn only when both the size and name fields have text; otherwise
            // it is made visible but gets no new data.
            if (!TextUtils.isEmpty(mEdChartTvSize.getText().toString()) && !TextUtils.isEmpty(mEdChartDataName.getText().toString())) {

                readChartTvSize();
                // A fresh config is built on every tap, so changes to the checkbox, color or
                // fields take effect on the next tap.
                MpAndroidChartConfig mpAndroidChartConfig = new MpAndroidChartConfig.Builder()
                        .setLineChart(mLineChart) //line/Bar 修改此处
                        .setIsScaleEnabled(mCbScale.isChecked())
                        .setChartDataName(mEdChartDataName.getText().toString())
                        .setChartTVSize(mFChartTvSize)
                        .setChartColor(mImChartColor)
                        .builder();
                MpLineChartManager mpLineChartManager = new MpLineChartManager(mLineChart, mpAndroidChartConfig);
                mpLineChartManager.showLineChart(month_name, counted);

            }
        } else if (i == R.id.btn_Bar_Chart) {
            mBarChart.setVisibility(View.VISIBLE);
            mLineChart.setVisibility(View.GONE);
            /*barchart数据,更新请修改这里*/
            List<String> month = new ArrayList<>();
            // Produces the labels "1月" to "12月", one per bar.
            for (int j = 0; j < 12; j++) {
                month.add((j + 1) + "月");
            }
            List<Float> number = new ArrayList<>();
            for (int j = 0; j < 12; j++) {
                // Math.random returns a value in [0, 1), so each bar gets a value in [0, 300), new
                // on every tap.
                float num = (float) (Math.random() * (300 - 0)) + 0;
                number.add(num);
            }
            // Unlike the line branch, the bar chart is still drawn when the field is empty and
            // keeps the last parsed size.
            if (!TextUtils.isEmpty(mEdChartTvSize.getText().toString())) {
                readChartTvSize();
            }
            MpAndroidChartConfig mpAndroidChartConfig = new MpAndroidChartConfig.Builder()
                    .setBarChart(mBarChart) //line/Bar 修改此处
                    .setIsScaleEnabled(mCbScale.isChecked())
                    .setChartTitle(mEdTitle.getText().toString())
                    .setChartColor(mImChartColor)
                    .setChartDataName(mEdChartDataName.getText().toString())
                    .setChartTVSize(mFChartTvSize)
                    .builder();
            // showBarChart reads the static axis and config that initBarchart stores, so this
            // order must be kept.
            MpBarChartManager.initBarchart(mBarChart, mpAndroidChartConfig);
            MpBarChartManager.showBarChart(month, number);
        } else if (i == R.id.iv_red) {
            // Color taps only store the hex string; nothing is redrawn until a chart button is
            // tapped again.
            mImChartColor = "#d0021b";
        } else if (i == R.id.iv_orange) {
            mImChartColor = "#f5a623";
        } else if (i == R.id.iv_yellow) {
            mImChartColor = "#f8e71c";
        } else if (i == R.id.iv_green) {
            mImChartColor = "#7ed321";
        }
    }

    /**
     * Reads the size field; text that is no number, such as "abc", keeps the previous or default
     * size.
     */
    private void readChartTvSize() {
        // For example "12.5" becomes 12.5f; Float.parseFloat also accepts negatives such as "-3",
        // which are stored as they are.
        try {
            mFChartTvSize = Float.parseFloat(mEdChartTvSize.getText().toString());
        } catch (NumberFormatException ignored) {
        }
    }
}
