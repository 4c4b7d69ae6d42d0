package zalbevik.android.gradehelper.view.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.SparseArrayCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.dates.EndDateListener
import app.dates.StartDateListener
import timetable.LessonTimeFormatter
import view.colors.ColorsMap
import view.extensions.DimensionUtil
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.YearMonth

/**
 * Month calendar: a row of weekday labels over a pager of months (CalendarPager), each a grid of
 * six weeks of CalendarDayViews starting on the user's first day of the week. Tapping a day selects
 * it (StartDateListener); swiping to another month reports that month's first day
 * (EndDateListener). Days with items get up to three coloured dots (setItemsMap).
 */
class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val weekStart = LessonTimeFormatter.getStartOfWeek(context)
    private val formatter = DayFormatter(MyApplication.getLocale(context))
    private val baseMonth = YearMonth.now()
    private val adapter = CalendarAdapter()
    private val pager = object : CalendarPager(context, null) {}

    private var dateListener: StartDateListener? = null
    private var monthListener: EndDateListener? = null
    private var itemsMap: ColorsMap? = null
    private var indicatorsEnabled = true

    /** The selected day; today until another day is tapped. */
    var dateSelected: LocalDate = LocalDate.now()
        private set

    init {
        orientation = VERTICAL
        val labels = LinearLayout(context)
        for (day in 1..7) {
            labels.addView(WeekdayLabelView(context).apply {
                setDayLabel(day, weekStart)
                setCentered(true)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(labels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        pager.id = View.generateViewId()
        pager.adapter = adapter
        pager.setCurrentItem(CENTER, false)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                monthListener?.onEndDateChanged(monthAt(position).atDay(1))
                pager.refreshHeight()
            }
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnDateChangedListener(listener: StartDateListener?) { dateListener = listener }

    fun setOnMonthChangedListener(listener: EndDateListener?) { monthListener = listener }

    /** The colours to mark each date with; replaces the previous map. */
    fun setItemsMap(map: ColorsMap?) {
        itemsMap = map
        refreshDays()
    }

    fun setIndicatorsEnabled(enabled: Boolean) {
        indicatorsEnabled = enabled
        refreshDays()
    }

    /** Selects today and shows its month. */
    fun goToToday() {
        select(LocalDate.now())
        pager.setCurrentItem(CENTER, true)
    }

    private fun select(date: LocalDate) {
        dateSelected = date
        refreshDays()
        dateListener?.onStartDateChanged(date)
    }

    private fun monthAt(position: Int): YearMonth = baseMonth.plusMonths((position - CENTER).toLong())

    private fun refreshDays() {
        val pages = adapter.getPageViews()
        for (i in 0 until pages.size()) bindPage(pages.keyAt(i), pages.valueAt(i) as ViewGroup)
    }

    /** Fills a month page: 42 days from the week start on or before the 1st. */
    private fun bindPage(position: Int, page: ViewGroup) {
        val month = monthAt(position)
        val first = month.atDay(1).with(weekStart.previousOrSameAdjuster)
        for (row in 0 until page.childCount) {
            val week = page.getChildAt(row) as ViewGroup
            for (col in 0 until week.childCount) {
                val date = first.plusDays((row * 7 + col).toLong())
                val day = week.getChildAt(col) as CalendarDayView
                day.setFormatter(formatter)
                day.setDate(date)
                day.contentDescription = date.toString()
                day.alpha = if (YearMonth.from(date) == month) 1f else 0.4f
                day.isSelected = date == dateSelected
                day.setHighlighted(date == LocalDate.now())
                day.setDots(if (indicatorsEnabled) itemsMap?.get(date) else null)
                day.invalidate()
            }
        }
    }

    /** One page per month, CENTER being the current month; the pages in use are kept by position. */
    inner class CalendarAdapter : PagerAdapter() {
        private val pageViews = SparseArrayCompat<View>()

        fun getPageViews(): SparseArrayCompat<View> = pageViews

        override fun getCount(): Int = COUNT

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LinearLayout(context).apply { orientation = VERTICAL }
            repeat(6) {
                val week = LinearLayout(context)
                repeat(7) {
                    val day = CalendarDayView(context)
                    day.setOnClickListener { select(day.date) }
                    week.addView(day, LayoutParams(0, DimensionUtil.dpToPx(44), 1f))
                }
                page.addView(week, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }
            bindPage(position, page)
            container.addView(page)
            pageViews.put(position, page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
            pageViews.remove(position)
        }
    }

    private companion object {
        const val COUNT = 2401
        const val CENTER = COUNT / 2
    }
}
