/*
 * Shows a day-by-day pager and a week-selector pager, and keeps both in step through a date view
 * model shared with the host activity. Swiping the day pager sets the selected date, and swiping
 * the week pager sets a pending date. The selectedDate observer then moves both pagers to match,
 * and timetableDayData relabels the seven weekday headers. onCreate must compute referenceDate
 * before onCreateView runs, because setupPagers, dateAtPage and the first header bind all read it.
 */
package weekview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.billing.DateViewModel
import app.billing.LessonViewModel as DateViewModelFactory
import app.databinding.WeekBinding
import app.livedata.ThemeUtils
import app.livedata.WeekStart
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import timetable.LessonTimeFormatter
import view.extensions.NightModeUtils
import view.extensions.animateText
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import kotlin.math.floor

class WeekFragment : Fragment() {


    /**
     * activityViewModels scopes the model to the host activity, so other fragments of that
     * activity get the same instance. The factory lambda runs only when the model is first
     * created, and it casts the application to MyApplication to pass in its repositories.
     */
    private val viewModel: DateViewModel by activityViewModels {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        DateViewModelFactory(
            application,
            app.subjectRepository,
            app.timetableRepository,
            app.collaborativeRepository,
            app.lessonRepository,
            app.lessonOccurrenceRepository,
            app.holidayRepository,
        )
    }

    private lateinit var pagerAdapter: DayPagerAdapter
    private lateinit var pagerDaySelectorAdapter: DaySelectorAdapter
    private lateinit var startOfWeek: WeekStart
    private lateinit var referenceDate: LocalDate
    /**
     * Stays true until the first timetable data is bound, so that first bind sets the labels
     * without animation and later binds animate.
     */
    private var firstLoad = true

    // Set once the first layout pass is done; page changes scroll smoothly only after that
    private var layoutReady = false

    private var _binding: WeekBinding? = null
    /**
     * Holds the views only between onCreateView and onDestroyView. Reading binding outside that
     * window throws.
     */
    private val binding get() = _binding!!

    private inner class DayPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm, lifecycle) {

        /**
         * Gives 731 pages: 365 before today, today at position 365, and 365 after.
         */
        override fun getItemCount(): Int = PAGE_OFFSET * 2 + 1

        override fun createFragment(position: Int): Fragment {
            // Each position is an offset in days from the date when the page is created. For
            // example, position 364 is yesterday and 366 is tomorrow.
            val day = LocalDate.now().plusDays((position - PAGE_OFFSET).toLong())
            return DayFragment.newInstance(day)
        }
    }

    private inner class DaySelectorAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fm, lifecycle) {

        override fun getItemCount(): Int = PAGE_OFFSET * 2 + 1

        override fun createFragment(position: Int): Fragment =
            WeekCalendarFragment.newInstance(dateAtPage(position))
    }

    /**
     * Position 365 is referenceDate itself, 366 is one week later and 364 is one week earlier.
     */
    private fun dateAtPage(position: Int): LocalDate =
        referenceDate.plusWeeks((position - PAGE_OFFSET).toLong())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startOfWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
        // With a Sunday week start, the anchor is the Sunday on or before today. Otherwise it is
        // the Monday on or before today, so a Wednesday maps to that week's Monday.
        referenceDate = when (startOfWeek) {
            WeekStart.SUNDAY -> LocalDate.now()
                .let { old -> if (old.dayOfWeek == DayOfWeek.MONDAY) old.minusDays(1) else old }
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))

            else -> LocalDate.now()
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WeekBinding.inflate(inflater, container, false)
        val rootView = binding.root
        // headerBackground is nullable in the binding, so the colour is set only when the layout
        // has it. Night mode uses the more raised SURFACE_1 tint.
        binding.headerBackground?.setBackgroundColor(
            if (NightModeUtils.isNightMode(rootView.context))
                SurfaceColors.SURFACE_1.getColor(rootView.context)
            else
                SurfaceColors.SURFACE_0.getColor(rootView.context)
        )
        setupPagers()
        observeViewModel()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fires on the first layout pass, then removes itself so it runs only once. Until then,
        // setCurrentItem jumps without animation.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutReady = true
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun setupPagers() {
        // Both adapters use the child fragment manager and the view's lifecycle, so the page
        // fragments live and die with this view rather than the fragment.
        pagerAdapter = DayPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        pagerDaySelectorAdapter = DaySelectorAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        binding.dayPager.adapter = pagerAdapter
        binding.dayPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.setSelectedDate(LocalDate.now().plusDays((position - PAGE_OFFSET).toLong()))
            }
        })

        binding.daySelectorPager.adapter = pagerDaySelectorAdapter
        binding.daySelectorPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // A week swipe only records a pending date and leaves the selected date unchanged.
                viewModel.setPendingDate(dateAtPage(position))
            }
        })

        // Writes plain day names starting at referenceDate, so the header is filled before any
        // view model data arrives.
        bindWeek(null, emptyList(), referenceDate)
    }

    private fun observeViewModel() {
        // A null timetable is still bound; the bind waits only for lessonTimes and weekStartDate.
        viewModel.timetableDayData.observe(viewLifecycleOwner) { (timetable, lessonTimes, weekStartDate) ->
            if (lessonTimes != null && weekStartDate != null) {
                bindWeek(timetable, lessonTimes, weekStartDate, animated = !firstLoad)
                firstLoad = false
            }
        }

        viewModel.selectedDate.observe(viewLifecycleOwner) { date ->
            val pagerIndex = (ChronoUnit.DAYS.between(LocalDate.now(), date).toInt() + PAGE_OFFSET)
            binding.dayPager.setCurrentItem(pagerIndex, layoutReady)

            // floor keeps days before referenceDate in the previous week. For example, -1 day
            // gives floor(-1/7) = -1, so index 364, where plain integer division would round to 0.
            // A gap of 6 days stays at 365, and 7 days moves to 366.
            val calendarIndex = (floor(
                ChronoUnit.DAYS.between(referenceDate, date) / 7.0
            ).toInt() + PAGE_OFFSET)
            binding.daySelectorPager.setCurrentItem(calendarIndex, layoutReady)
        }
    }

    private fun bindWeek(
        timetable: Timetable?,
        lessonTimes: List<Holiday>,
        weekStartDate: LocalDate,
        animated: Boolean = false,
    ) {
        // Moves forward one day per header view, so dayName1 shows weekStartDate and dayName7
        // shows six days later.
        var day = weekStartDate
        forEachDayView { view ->
            val shiftIndex = if (timetable?.scheduling == Timetable.TimetableType.SHIFT)
                LessonTimeFormatter.getCycleIndex(day, timetable, lessonTimes) else
                -1
            // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, which maps to DAY_NAME_IDS
            // indices 0 to 6.
            val fullDayName = getString(DAY_NAME_IDS[day.dayOfWeek.value - 1])
            val text = if (shiftIndex >= 0) "$fullDayName - ${
                LessonTimeFormatter.formatRotationLabel(
                    shiftIndex,
                    requireContext()
                )
            }" else fullDayName
            // Skips labels whose text is already the same, so an unchanged day does not replay its
            // animation.
            if (view.text != text) {
                if (animated)
                    view.animateText(text)
                else
                    view.text = text
            }
            // Monday to Friday use colorOnSurface, and weekend days use the dimmer
            // colorOnSurfaceVariant.
            view.setTextColor(
                ThemeUtils.resolveThemeAttribute(
                    requireContext(),
                    if (SCHOOL_DAYS.contains(day.dayOfWeek))
                        com.google.android.material.R.attr.colorOnSurface
                    else
                        com.google.android.material.R.attr.colorOnSurfaceVariant
                )
            )
            day = day.plusDays(1)
        }
    }

    private fun forEachDayView(action: (TextView) -> Unit) {
        binding.run {
            // The fixed list order is what links each header view to its day offset in bindWeek.
            listOf(dayName1, dayName2, dayName3, dayName4, dayName5, dayName6, dayName7)
        }.forEach(action)
    }


    companion object {
        // Pages on each side of the page for today / the current week
        private const val PAGE_OFFSET = 365
        private val SCHOOL_DAYS = arrayOf(
            DayOfWeek.MONDAY,
            DayOfWeek.TUESDAY,
            DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY,
        )
        /**
         * Listed in ISO order from Monday to Sunday to match the DayOfWeek.value index.
         */
        private val DAY_NAME_IDS = listOf(
            R.string.monday,
            R.string.tuesday,
            R.string.wednesday,
            R.string.thursday,
            R.string.friday,
            R.string.saturday,
            R.string.sunday,
        )
    }
}
