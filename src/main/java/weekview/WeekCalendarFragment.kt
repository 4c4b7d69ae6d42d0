/*
 * Shows a seven-day strip starting at a given date, with the day-of-month in each cell, and
 * highlights the date selected in an activity-scoped view model. The strip starts at the date
 * passed to newInstance, or at the current date if none is supplied or it fails to parse. Cells
 * are labelled once, when the view is created. Each selected-date change is then observed, and
 * every cell's text colour and circle background are restyled. Both passes walk the seven cells in
 * the same fixed order and move forward one day per cell.
 */
package weekview

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.databinding.FragmentWeekCalendarBinding
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import zalbevik.android.gradehelper.R

class WeekCalendarFragment : Fragment() {

    companion object {
        private val weekDays = arrayOf(
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY
        )

        /**
         * The date is stored as its ISO text form so it fits in the arguments bundle. onCreate
         * parses it back with LocalDate.parse.
         */
        fun newInstance(startDate: LocalDate): WeekCalendarFragment {
            return WeekCalendarFragment().apply {
                arguments = bundleOf("start_date" to startDate.toString())
            }
        }
    }

    /**
     * Captured once when the fragment is constructed. The today highlight therefore stays on this
     * date even if the fragment outlives midnight.
     */
    private val today = LocalDate.now()
    private val viewModel by createViewModelLazy(
        DateViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras }
    ) { LessonViewModel(requireActivity().application, (activity?.application as MyApplication).subjectRepository, (activity?.application as MyApplication).timetableRepository, (activity?.application as MyApplication).collaborativeRepository, (activity?.application as MyApplication).lessonRepository, (activity?.application as MyApplication).lessonOccurrenceRepository, (activity?.application as MyApplication).holidayRepository) }
    private var binding: FragmentWeekCalendarBinding? = null
    /**
     * The !! throws if this is called before onCreateView or after onDestroyView.
     */
    private fun getBinding() = binding!!

    private var startDate: LocalDate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unparsable argument leaves startDate null. Both the label and styling
        // passes then fall back to the current date.
        startDate = arguments?.getString("start_date")?.let {
            try {
                LocalDate.parse(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWeekCalendarBinding.inflate(inflater, container, false)
        val root = getBinding().root

        // Labels must be bound before observing starts. Observing restyles the same cells and may
        // deliver a value already held by the view model.
        bindDayNumbers()
        observeSelectedDate()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released so the destroyed view hierarchy is not kept alive. getBinding
        // will throw until the next onCreateView.
        binding = null
    }

    private fun bindDayNumbers() {
        val locale = MyApplication.getLocale(requireContext())
        // The pattern "d" gives the unpadded day of month. If the strip starts on the 30th of a
        // 31-day month, the cells read 30, 31, 1, 2, 3, 4, 5.
        val formatter = DateTimeFormatter.ofPattern("d", locale)
        val firstDay = startDate ?: LocalDate.now()
        val onDateSelected = DayViewBinder(firstDay, formatter)
        forEachDayView(onDateSelected)
    }

    /**
     * If the day is selected and is today, the circle uses colorPrimary. If it is selected but not
     * today, it uses colorTextPrimary. An unselected day gets a transparent circle. In every case
     * the circle is wrapped in a ripple tinted with colorControlHighlight.
     */
    private fun createCellBackground(isSelected: Boolean, isToday: Boolean): Drawable {
        val circleColor = when {
            isSelected -> if (isToday) {
                ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorPrimary)
            } else {
                ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorTextPrimary)
            }
            else -> Color.TRANSPARENT
        }
        val shapeDrawable = ShapeDrawable(OvalShape()).apply {
            paint.color = circleColor
        }
        return RippleDrawable(
            ColorStateList.valueOf(
                ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorControlHighlight)
            ),
            shapeDrawable,
            null
        )
    }

    /**
     * The order of the seven pairs matters. DayViewBinder and DayStyler keep a running date and
     * add one day per call, so the first pair gets the start date and the seventh gets start plus
     * six.
     */
    private fun forEachDayView(action: (TextView, View) -> Unit) {
        listOf(
            getBinding().dayText1 to getBinding().dayBackground1,
            getBinding().dayText2 to getBinding().dayBackground2,
            getBinding().dayText3 to getBinding().dayBackground3,
            getBinding().dayText4 to getBinding().dayBackground4,
            getBinding().dayText5 to getBinding().dayBackground5,
            getBinding().dayText6 to getBinding().dayBackground6,
            getBinding().dayText7 to getBinding().dayBackground7
        ).forEach { (textView, backgroundView) ->
            action(textView, backgroundView)
        }
    }

    private fun observeSelectedDate() {
        // FunctionObserver adapts the plain function type to LiveData's Observer. Tying the
        // observer to viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.selectedDate.observe(viewLifecycleOwner, FunctionObserver(DateSelectionObserver()))
    }

    private inner class DateSelectionObserver : (LocalDate) -> Unit {

        override operator fun invoke(selectedDate: LocalDate) {
            onDateSelected(selectedDate)
        }

        private fun onDateSelected(selectedDate: LocalDate) {
            // A new DayStyler is built for every selection. Its running date must restart at the
            // first cell, and a reused one would continue past the seventh day.
            val firstDay = startDate ?: LocalDate.now()
            val onDateSelected = DayStyler(firstDay, selectedDate, this@WeekCalendarFragment)
            forEachDayView(onDateSelected)
        }

        private inner class DayStyler(
            private var current: LocalDate,
            private val selectedDate: LocalDate,
            private val fragment: WeekCalendarFragment
        ) : (TextView, View) -> Unit {
            override operator fun invoke(textView: TextView, background: View) {
                styleDayView(textView, background)
            }

            private fun styleDayView(textView: TextView, background: View) {
                val date = current
                // Only a date exactly equal to the selection is highlighted. If the selection
                // falls outside this week, every cell stays unselected.
                val isSelected = date.isEqual(selectedDate)
                val isToday = date.isEqual(fragment.today)
                val isDarkTheme = (fragment.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

                // Weekdays and weekend days use different text colours unless the day is today
                val textColor = if (isSelected) {
                    if (isDarkTheme)
                        ContextCompat.getColor(fragment.requireContext(), R.color.week_day_selected_dark)
                    else
                        ContextCompat.getColor(fragment.requireContext(), R.color.week_day_selected_light)
                } else if (weekDays.contains(date.dayOfWeek)) {
                    ThemeUtils.resolveThemeAttribute(
                        fragment.requireContext(),
                        if (isToday) R.attr.colorPrimary else R.attr.colorTextPrimary
                    )
                } else {
                    ThemeUtils.resolveThemeAttribute(
                        fragment.requireContext(),
                        if (isToday) R.attr.colorPrimary else R.attr.colorTextSecondary
                    )
                }

                textView.setTextColor(textColor)
                background.background = fragment.createCellBackground(isSelected, isToday)
                // INVISIBLE, not GONE, keeps the background view's space. Cells therefore stay the
                // same size whether or not they are selected.
                background.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
                current = current.plusDays(1)
            }
        }
    }

    private inner class DayViewBinder(
        private var current: LocalDate,
        private val formatter: DateTimeFormatter
    ) : (TextView, View) -> Unit {
        override operator fun invoke(textView: TextView, view: View) {
            bindDayView(textView, view)
        }

        private fun bindDayView(textView: TextView, view: View) {
            // The date is copied into a local before current advances. Each click listener then
            // captures its own cell's date rather than the shared, moving value.
            val date = current
            textView.setOnClickListener { onDayClicked(date, it) }
            textView.text = formatter.format(date)
            current = current.plusDays(1)
        }

        private fun onDayClicked(date: LocalDate, view: View) {
            // Setting the date in the shared view model fires the selected-date observer, and that
            // observer restyles all seven cells.
            viewModel.setSelectedDate(date)
        }
    }

}

/**
 * Forwards each LiveData value unchanged to the wrapped function.
 */
private class FunctionObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T> {
    override fun onChanged(value: T) {
        function(value)
    }
}
