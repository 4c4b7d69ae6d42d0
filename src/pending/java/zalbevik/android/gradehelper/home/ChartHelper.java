/*
 * Fills and styles a LineChart that shows seven daily values, one at each x position from 0 to 6.
 * setChartData ignores arrays whose length is not 7. Otherwise it builds one dataset of seven
 * entries, colored from a theme attribute, and handles an all-zero week differently on the left
 * axis. styleChart colors the axes from theme attributes, turns off touch, zoom, legend and
 * description, and labels each x position with a weekday counted from a start date. Both methods
 * work on the same chart, and the labels at x 0..6 line up with the seven entries setChartData
 * adds.
 */
package zalbevik.android.gradehelper.home;

import P3.g_2;
import P3.i_2;

import Q3.h_2;

import R3.d_2;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import zalbevik.android.gradehelper.utilities.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.livedata.ThemeUtils;
import app.livedata.WeekdayText;

abstract class ChartHelper {
    /**
     * Returns a g_2 built at the given axis position, passing lineWidth to s and color to r;
     * styleChart adds one at each day position.
     */
    private static g_2 createLimitLine(float position, float lineWidth, int color) {
        g_2 chartLimitLine = new g_2(position);
        chartLimitLine.s(lineWidth);
        chartLimitLine.r(color);
        return chartLimitLine;
    }

    static void setChartData(Context context, LineChart lineChart, float[] values) {
        // Any other length is ignored silently: the chart keeps its old data and is not
        // invalidated.
        if (values.length == 7) {
            int lineColor = ThemeUtils.resolveThemeAttribute(context, 2130968917);
            boolean allZero = true;
            // The loop ends at the first nonzero value, so allZero stays true only when all seven
            // values are exactly 0.0f.
            for (int i = 0; allZero && i < values.length; i++) {
                allZero = values[i] == 0.0f;
            }
            P3.a_2 axisLeft = lineChart.getAxisLeft();
            if (allZero) {
                axisLeft.I(Float.MAX_VALUE);
            } else {
                axisLeft.F();
            }
            ArrayList entries = new ArrayList();
            // Array indexes become the x positions, so values[0] sits at x 0, which styleChart
            // labels with the start date's weekday.
            entries.add(new Entry(0.0f, values[0]));
            entries.add(new Entry(1.0f, values[1]));
            entries.add(new Entry(2.0f, values[2]));
            entries.add(new Entry(3.0f, values[3]));
            entries.add(new Entry(4.0f, values[4]));
            entries.add(new Entry(5.0f, values[5]));
            entries.add(new Entry(6.0f, values[6]));
            h_2 lineDataSet = new h_2(entries, "");
            lineDataSet.c0(i_2.a_2.LEFT);
            lineDataSet.p0(1.0f);
            lineDataSet.d0(lineColor);
            lineDataSet.r0(lineColor);
            lineDataSet.u0(true);
            lineDataSet.t0(false);
            lineDataSet.o0(null);
            lineDataSet.e0(false);
            lineDataSet.s0(3.0f);
            lineDataSet.v0(h_2.a_2.HORIZONTAL_BEZIER);
            lineDataSet.n0(lineColor);
            lineDataSet.m0(63);
            lineDataSet.l0(true);
            ArrayList dataSets = new ArrayList();
            dataSets.add(lineDataSet);
            lineChart.setData(new Q3.g_2(dataSets));
            // invalidate makes the chart redraw with the new data.
            lineChart.invalidate();
        }
    }

    static void styleChart(Context context, LineChart lineChart, Date date) {
        int axisColor = ThemeUtils.resolveThemeAttribute(context, 2130968862);
        int textColor = ThemeUtils.resolveThemeAttribute(context, 2130968923);
        // Labels each x position with a short weekday name, counted from the given date
        d_2 axisValueFormatter = new d_2() {
            @Override
            public String a(float f, P3.a_2 axisBase) {
                // Calendar field 7 read below is Calendar.DAY_OF_WEEK; the calendar is rebuilt for
                // every label from the captured date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int i = 7;
                // f is the x position, so the weekday index is shifted forward by f days.
                int index = WeekdayText.toIndex(calendar.get(7)) + ((int) f);
                WeekdayText.WeekdayFormatter weekdayFormatter = null;
                try {
                    // A sum that is a multiple of 7 becomes 7 instead of 0, so the formatter gets
                    // 1 to 7 for nonnegative sums; for example, 9 gives 2 and 14 gives 7.
                    int dayOfWeek = index % 7;
                    weekdayFormatter = new WeekdayText.WeekdayFormatter(dayOfWeek != 0 ? dayOfWeek : i);
                } catch (Exception e) {
                }
                // If the formatter constructor threw, the label is an empty string.
                return weekdayFormatter != null ? weekdayFormatter.format(context, WeekdayText.WeekdayFormatter.Style.SHORT) : "";
            }
        };
        P3.h_2 xAxis = lineChart.getXAxis();
        xAxis.O(1.0f);
        xAxis.J(0.0f);
        xAxis.I(6.0f);
        xAxis.L(false);
        xAxis.K(false);
        xAxis.N(true);
        xAxis.h(textColor);
        xAxis.i(12.0f);
        xAxis.P(axisValueFormatter);
        xAxis.T(P3.h_2.a_2.BOTTOM);
        xAxis.j(FontUtils.INSTANCE.loadTypefaceTwo(context));
        i_2 axisLeft = lineChart.getAxisLeft();
        axisLeft.L(false);
        axisLeft.K(false);
        axisLeft.e0(false);
        axisLeft.J(-0.01f);
        axisLeft.H(axisColor);
        axisLeft.M(false);
        axisLeft.N(true);
        lineChart.getAxisRight().g(false);
        // The g_2 at 0 goes on both axes, and the x axis then gets one more at each of positions 1
        // to 6, one per day.
        g_2 zeroLine = createLimitLine(0.0f, 1.0f, axisColor);
        axisLeft.k(zeroLine);
        xAxis.k(zeroLine);
        xAxis.k(createLimitLine(1.0f, 1.0f, axisColor));
        xAxis.k(createLimitLine(2.0f, 1.0f, axisColor));
        xAxis.k(createLimitLine(3.0f, 1.0f, axisColor));
        xAxis.k(createLimitLine(4.0f, 1.0f, axisColor));
        xAxis.k(createLimitLine(5.0f, 1.0f, axisColor));
        xAxis.k(createLimitLine(6.0f, 1.0f, axisColor));
        lineChart.getLegend().g(false);
        lineChart.getDescription().g(false);
        lineChart.setExtraBottomOffset(8.0f);
        // With touch and pinch zoom turned off, the chart only displays data.
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
    }
}
