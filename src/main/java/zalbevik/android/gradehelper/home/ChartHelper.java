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

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import zalbevik.android.gradehelper.utilities.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.livedata.ThemeUtils;
import app.livedata.WeekdayText;
import zalbevik.android.gradehelper.R;

abstract class ChartHelper {
    /**
     * Returns a LimitLine built at the given axis position, with lineWidth and color;
     * styleChart adds one at each day position.
     */
    private static LimitLine createLimitLine(float position, float lineWidth, int color) {
        LimitLine chartLimitLine = new LimitLine(position);
        chartLimitLine.setLineWidth(lineWidth);
        chartLimitLine.setLineColor(color);
        return chartLimitLine;
    }

    static void setChartData(Context context, LineChart lineChart, float[] values) {
        // Any other length is ignored silently: the chart keeps its old data and is not
        // invalidated.
        if (values.length == 7) {
            int lineColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorTertiary);
            boolean allZero = true;
            // The loop ends at the first nonzero value, so allZero stays true only when all seven
            // values are exactly 0.0f.
            for (int i = 0; allZero && i < values.length; i++) {
                allZero = values[i] == 0.0f;
            }
            AxisBase axisLeft = lineChart.getAxisLeft();
            if (allZero) {
                axisLeft.setAxisMaximum(Float.MAX_VALUE);
            } else {
                axisLeft.resetAxisMaximum();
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
            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setLineWidth(1.0f);
            lineDataSet.setColor(lineColor);
            lineDataSet.setCircleColor(lineColor);
            lineDataSet.setDrawCircles(true);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setFillDrawable(null);
            lineDataSet.setDrawValues(false);
            lineDataSet.setCircleRadius(3.0f);
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSet.setFillColor(lineColor);
            lineDataSet.setFillAlpha(63);
            lineDataSet.setDrawFilled(true);
            ArrayList dataSets = new ArrayList();
            dataSets.add(lineDataSet);
            lineChart.setData(new LineData(dataSets));
            // invalidate makes the chart redraw with the new data.
            lineChart.invalidate();
        }
    }

    static void styleChart(Context context, LineChart lineChart, Date date) {
        int axisColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorDivider);
        int textColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorTextSecondary);
        // Labels each x position with a short weekday name, counted from the given date
        IAxisValueFormatter axisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float f, AxisBase axisBase) {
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
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGranularity(1.0f);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setAxisMaximum(6.0f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setTextColor(textColor);
        xAxis.setTextSize(12.0f);
        xAxis.setValueFormatter(axisValueFormatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(FontUtils.INSTANCE.loadTypefaceTwo(context));
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setAxisMinimum(-0.01f);
        axisLeft.setAxisLineColor(axisColor);
        axisLeft.setDrawLabels(false);
        axisLeft.setDrawLimitLinesBehindData(true);
        lineChart.getAxisRight().setEnabled(false);
        // The LimitLine at 0 goes on both axes, and the x axis then gets one more at each of positions 1
        // to 6, one per day.
        LimitLine zeroLine = createLimitLine(0.0f, 1.0f, axisColor);
        axisLeft.addLimitLine(zeroLine);
        xAxis.addLimitLine(zeroLine);
        xAxis.addLimitLine(createLimitLine(1.0f, 1.0f, axisColor));
        xAxis.addLimitLine(createLimitLine(2.0f, 1.0f, axisColor));
        xAxis.addLimitLine(createLimitLine(3.0f, 1.0f, axisColor));
        xAxis.addLimitLine(createLimitLine(4.0f, 1.0f, axisColor));
        xAxis.addLimitLine(createLimitLine(5.0f, 1.0f, axisColor));
        xAxis.addLimitLine(createLimitLine(6.0f, 1.0f, axisColor));
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setExtraBottomOffset(8.0f);
        // With touch and pinch zoom turned off, the chart only displays data.
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
    }
}
