package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Stand-in for MPAndroidChart (not served): a bar for each entry, as tall as its value.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    public void setDrawValueAboveBar(boolean above) {
        drawValueAboveBar = above;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float yMin, float yMax, int slots) {
        float slot = content.width() / slots;
        // The bar width is a fixed 0.85 of a slot, split across the sets, which sit side by side;
        // MPAndroidChart takes the width from BarData and overlaps the sets unless groupBars is
        // called.
        float barWidth = slot * 0.85f / data.getDataSets().size();
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (Entry entry : set.getEntries()) {
                float left = content.left + entry.getX() * slot + slot * 0.075f + s * barWidth;
                float top = yPosition(content, entry.getY(), yMin, yMax);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, left + barWidth, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(left, top, left + barWidth, yPosition(content, Math.max(yMin, 0), yMin, yMax), paint);
                String value = String.valueOf(Math.round(entry.getY() * 10) / 10f);
                drawValueText(canvas, set, value, left + barWidth / 2, drawValueAboveBar ? top - 4 : top + paint.getTextSize());
            }
        }
    }
}
