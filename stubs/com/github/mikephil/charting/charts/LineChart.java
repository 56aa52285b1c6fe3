/*
 * Draws each data set as a path with circles at its points; fill is never drawn, though
 * MPAndroidChart shades the area under filled sets.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): each data set as a line through its points, curved
 * for the bezier modes, with a circle at each point.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content, float yMin, float yMax, int slots) {
        float radius = 3 * getResources().getDisplayMetrics().density;
        for (ILineDataSet set : data.getDataSets()) {
            List<? extends Entry> entries = set.getEntries();
            Path path = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = xPosition(content, entries.get(i).getX(), slots);
                float y = yPosition(content, entries.get(i).getY(), yMin, yMax);
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER || set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float middle = (lastX + x) / 2;
                    path.cubicTo(middle, lastY, middle, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 1.5f);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry entry : entries) {
                float x = xPosition(content, entry.getX(), slots);
                float y = yPosition(content, entry.getY(), yMin, yMax);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2, paint);
                    }
                }
                drawValueText(canvas, set, String.valueOf(entry.getY()), x, y - radius * 2);
            }
        }
        paint.setStrokeWidth(1);
    }
}
