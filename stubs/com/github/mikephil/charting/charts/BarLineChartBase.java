package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Stand-in for MPAndroidChart (not served): a chart with an x axis, left and right value axes, a
 * legend and a caption. It lays the data out between the left axis's minimum and the largest value
 * (or the set maximum), one slot per x index, and draws at once, without animation or gestures.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend legend = new Legend();
    protected Description description = new Description();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * This flag and the scale, touch and drag flags below are stored but never read, while
     * MPAndroidChart uses them to allow zooming and dragging.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * The chart is drawn complete at once; there is no animation.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float labelSize = dp(Math.max(axisLeft.getTextSize(), 8));
        float legendHeight = legend.isEnabled() ? dp(legend.getTextSize()) * 2 : 0;
        RectF content = new RectF(axisLeft.isEnabled() ? labelSize * 3 : dp(8), dp(12),
                getWidth() - (axisRight.isEnabled() ? labelSize * 3 : dp(8)), getHeight() - labelSize * 2 - legendHeight);
        // Without a set minimum the axis starts at 0, and without a set maximum it ends 10% above
        // the largest value, for example 55 for a top value of 50; MPAndroidChart pads both ends
        // from the data's range.
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : 0;
        float yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : Math.max(yMin + 1, data.getYMax() * 1.1f);
        int slots = (int) data.getXMax() + 1;
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawValueAxis(canvas, content, yMin, yMax, labelSize);
        drawXLabels(canvas, content, slots, labelSize);
        // Only the left axis's limit lines are drawn, while MPAndroidChart also draws those of the
        // right and x axes.
        if (axisLeft.isEnabled()) {
            drawLimitLines(canvas, content, yMin, yMax, labelSize);
        }
        drawData(canvas, content, yMin, yMax, slots);
        drawLegend(canvas, legendHeight);
        if (description.isEnabled()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - dp(4), paint);
        }
    }

    /**
     * Draws each data set in content, where value yMin sits at the bottom, yMax at the top, and x
     * index i at the middle of the i-th of slots equal columns.
     */
    protected abstract void drawData(Canvas canvas, RectF content, float yMin, float yMax, int slots);

    protected float yPosition(RectF content, float value, float yMin, float yMax) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    protected float xPosition(RectF content, float x, int slots) {
        return content.left + (x + 0.5f) * content.width() / slots;
    }

    protected void drawValueText(Canvas canvas, IDataSet set, String text, float x, float y) {
        if (set.isDrawValuesEnabled() && set.getEntries().size() <= maxVisibleValueCount) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, y, paint);
        }
    }

    private void drawValueAxis(Canvas canvas, RectF content, float yMin, float yMax, float labelSize) {
        paint.setTextSize(labelSize);
        paint.setStrokeWidth(1);
        int count = axisLeft.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = yPosition(content, value, yMin, yMax);
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left - dp(2), y + labelSize / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                // Right-axis labels repeat the left axis's values, while in MPAndroidChart the
                // right axis has its own range from the sets bound to it.
                canvas.drawText(axisRight.getFormattedLabel(value), content.right + dp(2), y + labelSize / 3, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
    }

    private void drawXLabels(Canvas canvas, RectF content, int slots, float labelSize) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(Math.max(xAxis.getTextSize(), 8)));
        paint.setTextAlign(Paint.Align.CENTER);
        float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top - dp(2) : content.bottom + labelSize * 1.2f;
        // Every x index from 0 to the largest x gets a label, while MPAndroidChart spaces labels
        // by the axis label count and may skip indices.
        for (int i = 0; i < slots; i++) {
            canvas.drawText(xAxis.getFormattedLabel(i), xPosition(content, i, slots), y, paint);
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content, float yMin, float yMax, float labelSize) {
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = yPosition(content, line.getLimit(), yMin, yMax);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            paint.setPathEffect(line.isDashedLineEnabled() ? new DashPathEffect(new float[]{dp(10), dp(10)}, 0) : null);
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setPathEffect(null);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(dp(line.getTextSize()));
            canvas.drawText(line.getLabel(), content.right, y - dp(2), paint);
        }
        paint.setStrokeWidth(1);
    }

    private void drawLegend(Canvas canvas, float legendHeight) {
        if (legendHeight == 0) {
            return;
        }
        float x = dp(8);
        float size = dp(legend.getFormSize());
        float y = getHeight() - legendHeight / 2;
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        for (Object set : data.getDataSets()) {
            IDataSet dataSet = (IDataSet) set;
            paint.setColor(dataSet.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, y, size / 2, paint);
            } else {
                canvas.drawRect(x, y - size / 2, x + size, y + size / 2, paint);
            }
            paint.setColor(Color.DKGRAY);
            String label = dataSet.getLabel() == null ? "" : dataSet.getLabel();
            canvas.drawText(label, x + size + dp(4), y + size / 2, paint);
            x += size + dp(4) + paint.measureText(label) + dp(legend.getXEntrySpace());
        }
    }
}
