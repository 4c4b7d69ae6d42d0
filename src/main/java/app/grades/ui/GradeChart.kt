/*
 * Draws a five-month line chart of grade averages. computeMonthlyAverages yields five cumulative
 * averages ending at the current month. setupChart styles the axes and labels x positions 0 to 4
 * with those months. populateChart plots the values on the left axis and redraws.
 */
package app.grades.ui

import app.data.Grade
import app.livedata.ThemeUtils
import android.content.Context
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.FontUtils
import zalbevik.android.gradehelper.utilities.GradeCalculator
import zalbevik.android.gradehelper.utilities.MyApplication
import view.extensions.StringUtils
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object GradeChart {

    // --- Funzioni Helper ---
    private fun createEntry(x: Float, y: Float, color: Int) = LimitLine(x).apply { setLineWidth(y); setLineColor(color) }

    /**
     * Position 4 is the current month and 0 is four months back: value 2 gives now plus (2 - 4)
     * months.
     */
    private fun formatMonthLabel(formatter: DateTimeFormatter, value: Float, axis: AxisBase?) =
        StringUtils.capitalize(formatter.format(LocalDate.now().plusMonths((value - 5 + 1).roundToLong())))

    /**
     * Each average covers every grade dated up to the end of its month, older ones included, so
     * the series is cumulative.
     */
    fun computeMonthlyAverages(grades: List<Grade>): Array<Float> {
        val workingList = ArrayList(grades)
        val classifiedGrades = ArrayList<Grade>()
        val averages = ArrayList<Float>()
        val startDate = LocalDate.now().minusMonths(5)

        for (i in 1L..5L) {
            // For i = 1 this is the end of the month four back, and for i = 5 the end of the
            // current month; later grades are never counted.
            val endDate = LocalDate.of(startDate.plusMonths(i).year, startDate.plusMonths(i).month, 1)
                .with(TemporalAdjusters.lastDayOfMonth())
                .atTime(LocalTime.MAX)

            val iterator = workingList.listIterator()
            while (iterator.hasNext()) {
                val grade = iterator.next()
                // A grade on the last day still qualifies because endDate is at LocalTime.MAX;
                // removing it stops it being added twice.
                if (LocalDateTime.of(grade.date, LocalTime.MIN).isBefore(endDate)) {
                    iterator.remove()
                    classifiedGrades.add(grade)
                }
            }
            // The i-th value lands at x position i - 1.
            averages.add(GradeCalculator.calculateAverage(2, classifiedGrades).toFloat())
        }
        return averages.toTypedArray()
    }

    fun populateChart(chart: LineChart, data: Array<Float>, color: Int) {
        // Fewer than five values leave the chart unchanged; only the first five are plotted.
        if (data.size < 5) return

        val leftAxis = chart.axisLeft
        var empty = true

        for (ball in data) {
            // Only values that round away from zero count, so a series of 0.4s is treated as
            // empty.
            if (ball.roundToInt() != 0) {
                leftAxis.resetAxisMaximum()
                leftAxis.resetAxisMinimum()
                empty = false
                break
            }
        }

        // An empty series gets a fixed axis from -1 to 100, keeping the flat line near the bottom;
        // otherwise the limits are automatic again.
        if (empty) {
            leftAxis.setAxisMaximum(100f)
            leftAxis.setAxisMinimum(-1f)
        }

        val chartEntries = ArrayList<Entry>()

        for (i in 0L..4L) {
            chartEntries.add(Entry(i.toFloat(), data[i.toInt()]))
        }

        val dataSet = LineDataSet(chartEntries, "").apply {
            setAxisDependency(YAxis.AxisDependency.LEFT)
            setLineWidth(1f)
            setColor(color)
            setFillDrawable(null)
            setCircleRadius(3f)
            setFillColor(color)
            setFillAlpha(63)
            setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
            setCircleColor(color)
            setDrawCircles(true)
            setDrawCircleHole(false)
            setDrawValues(false)
            setDrawFilled(true)
        }

        chart.setData(LineData(arrayListOf(dataSet)))
        chart.invalidate()
    }

    fun setupChart(context: Context, chart: LineChart) {
        val dateFormatter = DateTimeFormatter.ofPattern("MMM", MyApplication.getLocale(context))
        val textColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorTextSecondary)
        val socialTextColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurface)

        // Formatter Asse X
        val xAxisFormatter = IAxisValueFormatter { value, axis ->
            formatMonthLabel(dateFormatter, value, axis)
        }

        chart.xAxis.apply {
            setGranularity(1f)
            // A 0 to 4 range with granularity 1 gives exactly five labels, one per entry.
            setAxisMinimum(0f)
            setAxisMaximum(4f)
            setTextColor(socialTextColor)
            setTextSize(12f)
            setValueFormatter(xAxisFormatter)
            setPosition(XAxis.XAxisPosition.BOTTOM)
            setTypeface(FontUtils.loadTypefaceTwo(context))
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawLimitLinesBehindData(true)
        }

        chart.axisLeft.apply {
            setAxisLineColor(textColor)
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawZeroLine(false)
            setDrawLabels(false)
            setDrawLimitLinesBehindData(true)
        }

        chart.axisRight.setEnabled(false)

        // Adds one width-1 guide line per month, drawn behind the data; each call adds five more
        // to those already present.
        for (i in 0L..4L) {
            chart.xAxis.addLimitLine(createEntry(i.toFloat(), 1f, textColor))
        }

        chart.legend.setEnabled(false)
        chart.description.setEnabled(false)
        chart.setExtraBottomOffset(8f)
        // Touch is off, so the fixed view cannot be panned or zoomed.
        chart.setTouchEnabled(false)
        chart.setPinchZoom(false)
    }
}
