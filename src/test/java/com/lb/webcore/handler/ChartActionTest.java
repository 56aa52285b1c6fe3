/*
 * Checks that the screen opened by the chart action draws what its controls ask for. It renders
 * the chart views to bitmaps in native graphics mode and counts pixels of the chosen colour.
 * openChart sends the action and builds the ChartActivity it started. Each test then sets the
 * size, name and colour controls, presses a chart button, and inspects both the chart data and the
 * drawn pixels.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.ef.webcore.R;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.lb.webcore.chartcustomview.ChartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActionTest {
    private ChartActivity screen;

    @Before
    public void openChart() {
        ShellPage page = ShellPage.open("https://app.example/chart.html");
        page.send("chart", "{}");
        screen = Robolectric.buildActivity(ChartActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static Bitmap drawn(View chart) {
        // Runs pending main-thread work, such as layout, before the view is copied, so the bitmap
        // shows the finished drawing.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts pixels exactly equal to color in columns from left up to, but not including, right,
     * clamped to the bitmap. For example, left -2 and right 3 on a 100-pixel-wide bitmap scans
     * columns 0, 1 and 2.
     */
    private static int pixelsOf(Bitmap bitmap, int left, int right, int color) {
        int count = 0;
        for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), right); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void barChartDrawsBarsAsTallAsTheirValuesInTheChosenColour() {
        ((EditText) screen.findViewById(R.id.ed_chart_tv_size)).setText("10");
        screen.findViewById(R.id.iv_green).performClick();
        BarChart chart = screen.findViewById(R.id.barChart);
        List<? extends Entry> bars;
        // The heights are random on each press; a bar too low to show a pixel would leave no run
        // to measure, so the test presses again until every bar shows.
        do {
            screen.findViewById(R.id.btn_Bar_Chart).performClick();
            bars = chart.getData().getDataSets().get(0).getEntries();
        } while (bars.stream().anyMatch(bar -> bar.getY() < 10));
        assertEquals(View.VISIBLE, chart.getVisibility());
        Bitmap bitmap = drawn(chart);

        // The bar chart holds twelve entries.
        assertEquals(12, bars.size());
        int green = Color.parseColor("#7ed321");
        int highest = 0;
        int lowest = 0;
        // Finds the indexes of the tallest and shortest bars by value; on a tie, the earlier index
        // is kept.
        for (int i = 0; i < bars.size(); i++) {
            highest = bars.get(i).getY() > bars.get(highest).getY() ? i : highest;
            lowest = bars.get(i).getY() < bars.get(lowest).getY() ? i : lowest;
        }
        // Each bar is a run of columns holding the colour; its height is the colour's count in a column.
        List<Integer> heights = new java.util.ArrayList<>();
        int previous = 0;
        // A coloured column after an empty one starts a new run, and each later column of that run
        // keeps the run's largest count. For example, column counts 0,5,7,6,0,3 give runs [7,3].
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int height = pixelsOf(bitmap, x, x + 1, green);
            if (height > 0 && previous == 0) {
                heights.add(height);
            } else if (height > 0) {
                heights.set(heights.size() - 1, Math.max(height, heights.get(heights.size() - 1)));
            }
            previous = height;
        }
        // The legend's colour mark comes first, left of the axis labels.
        heights = heights.subList(heights.size() - 12, heights.size());
        // The tallest value must be drawn taller than the shortest, and as the tallest run of all.
        assertTrue(heights.get(highest) > heights.get(lowest));
        assertEquals(java.util.Collections.max(heights), heights.get(highest));
    }

    @Test
    public void lineChartNeedsANameAndSizeThenDrawsTheLine() {
        LineChart chart = screen.findViewById(R.id.lineChart);
        screen.findViewById(R.id.btn_lineChart).performClick();
        // Without a name and a size, the press leaves the line chart with no data.
        assertNull(chart.getData());

        ((EditText) screen.findViewById(R.id.ed_chart_tv_size)).setText("10");
        ((EditText) screen.findViewById(R.id.ed_chart_data_name)).setText("温度");
        screen.findViewById(R.id.iv_red).performClick();
        screen.findViewById(R.id.btn_lineChart).performClick();
        // The line chart gets seven points, and the red swatch draws them in #d0021b.
        assertEquals(7, chart.getData().getDataSets().get(0).getEntries().size());
        assertTrue(pixelsOf(drawn(chart), 0, chart.getWidth(), Color.parseColor("#d0021b")) > 0);

        // A size that is no number keeps the one before, for both charts.
        ((EditText) screen.findViewById(R.id.ed_chart_tv_size)).setText("abc");
        screen.findViewById(R.id.btn_lineChart).performClick();
        screen.findViewById(R.id.btn_Bar_Chart).performClick();
        // chart is the line chart: after "abc", its data set still uses text size 10, checked
        // within half a point.
        assertEquals(10f, chart.getData().getDataSets().get(0).getValueTextSize(), 0.5f);
    }
}
