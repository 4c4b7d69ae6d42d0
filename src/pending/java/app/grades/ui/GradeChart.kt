package app.grades.ui

import P3.a_2
import P3.i_2
import Q3.h_2
import app.data.Grade
import app.livedata.ThemeUtils
import android.content.Context
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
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
    private fun createEntry(x: Float, y: Float, color: Int) = P3.g_2(x).apply { s(y); r(color) }

    /**
     * Maps x values 0..4 to the months from four months ago through the current month. For
     * example, 4 is the current month and 0 is four months back, matching computeMonthlyAverages.
     */
    private fun formatMonthLabel(formatter: DateTimeFormatter, value: Float, axis: a_2?) =
        StringUtils.capitalize(formatter.format(LocalDate.now().plusMonths((value - 5 + 1).roundToLong())))

    /**
     * Returns five cumulative averages, oldest month first. For a June today, the cut-offs are the
     * ends of February through June. Each grade is moved once into classifiedGrades, so every
     * later average still includes it. Grades dated after the current month are never counted.
     */
    fun computeMonthlyAverages(grades: List<Grade>): Array<Float> {
        val workingList = ArrayList(grades)
        val classifiedGrades = ArrayList<Grade>()
        val averages = ArrayList<Float>()
        val startDate = LocalDate.now().minusMonths(5)

        for (i in 1L..5L) {
            val endDate = LocalDate.of(startDate.plusMonths(i).year, startDate.plusMonths(i).month, 1)
                .with(TemporalAdjusters.lastDayOfMonth())
                .atTime(LocalTime.MAX)

            val iterator = workingList.listIterator()
            while (iterator.hasNext()) {
                val grade = iterator.next()
                // A grade on the month's last day is still included, since start of day is before
                // LocalTime.MAX.
                if (LocalDateTime.of(grade.date, LocalTime.MIN).isBefore(endDate)) {
                    iterator.remove()
                    classifiedGrades.add(grade)
                }
            }
            averages.add(GradeCalculator.average(2, classifiedGrades).toFloat())
        }
        return averages.toTypedArray()
    }

    fun populateChart(chart: LineChart, data: Array<Float>, color: Int) {
        // With fewer than five values the chart is left untouched. Only the first five are
        // plotted.
        if (data.size < 5) return

        val leftAxis = chart.axisLeft
        var empty = true

        // Values below 0.5 round to 0. If every value does, 100 and -1 are applied to the left
        // axis instead.
        for (ball in data) {
            if (ball.roundToInt() != 0) {
                leftAxis.F()
                leftAxis.G()
                empty = false
                break
            }
        }

        if (empty) {
            leftAxis.I(100f)
            leftAxis.J(-1f)
        }

        val chartEntries = ArrayList<Entry>()

        // x positions 0..4 line up with the month labels from formatMonthLabel.
        for (i in 0L..4L) {
            chartEntries.add(Entry(i.toFloat(), data[i.toInt()]))
        }

        val dataSet = h_2(chartEntries, "").apply {
            c0(i_2.a_2.LEFT)
            p0(1f)
            d0(color)
            o0(null)
            s0(3f)
            n0(color)
            m0(63)
            v0(h_2.a_2.HORIZONTAL_BEZIER)
            r0(color)
            u0(true)
            t0(false)
            e0(false)
            l0(true)
        }

        chart.setData(Q3.g_2(arrayListOf(dataSet)))
        chart.invalidate()
    }

    fun setupChart(context: Context, chart: LineChart) {
        val dateFormatter = DateTimeFormatter.ofPattern("MMM", MyApplication.getLocale(context))
        val textColor = ThemeUtils.resolveThemeAttribute(context, R.attr.textColorSecondary)
        val socialTextColor = ThemeUtils.resolveThemeAttribute(context, R.attr.textColorOnSurface)

        // Formatter Asse X
        val xAxisFormatter = R3.d_2 { value, axis ->
            formatMonthLabel(dateFormatter, value, axis)
        }

        chart.xAxis.apply {
            O(1f)
            J(0f)
            I(4f)
            h(socialTextColor)
            i(12f)
            P(xAxisFormatter)
            T(P3.h_2.a_2.BOTTOM)
            j(FontUtils.loadTypefaceTwo(context))
            L(false)
            K(false)
            N(true)
        }

        chart.axisLeft.apply {
            H(textColor)
            L(false)
            K(false)
            e0(false)
            M(false)
            N(true)
        }

        chart.axisRight.g(false)

        for (i in 0L..4L) {
            chart.xAxis.k(createEntry(i.toFloat(), 1f, textColor))
        }

        chart.legend.g(false)
        chart.description.g(false)
        chart.setExtraBottomOffset(8f)
        chart.setTouchEnabled(false)
        chart.setPinchZoom(false)
    }
}
