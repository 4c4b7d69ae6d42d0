/*
 * Shows one page of a multi-day timetable: a header row of day names and dates above a lesson grid
 * inside a vertical scroll view. onCreate reads the start date and day count from the arguments
 * into a page-scoped PlannerViewModel. Two activity-scoped view models feed it the selected
 * timetable, lessons and holidays, and its occurrences then drive both the grid and the header
 * row. Vertical scroll offsets pass between pages through the shared pendingSelection value.
 * Lesson creation and pager locking are sent to the host activity as fragment results.
 */
package zalbevik.android.gradehelper.presentation.timetable.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.MainActivityFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.TimetableBinding
import drawable.CircleBackgroundDrawable
import java.time.DayOfWeek
import java.time.LocalDate
import preferences.AppPreferences
import app.livedata.ThemeUtils
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import view.extensions.NightModeUtils
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import app.billing.LessonViewModel
import app.billing.LessonWithSpan
import zalbevik.android.gradehelper.realm.Holiday
import app.billing.DateViewModel
import app.billing.PlannerViewModel
import app.billing.PlannerViewModelFactory
import app.billing.TimetableViewModel
import app.billing.ScheduleViewModelFactory2

class TimetableFragment : MainActivityFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; binding throws outside
     * that window, so posted callbacks go through _binding with safe calls instead.
     */
    private var _binding: TimetableBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onCreate from the arguments and read later by setupListeners to build the placeholder
     * days.
     */
    private lateinit var startDate: LocalDate

    /**
     * Becomes true on the first ACTION_DOWN on the scroll view and is cleared on every resume;
     * while true, shared scroll changes no longer move this page.
     */
    private var userTouching = false

    /**
     * Read from the current configuration on every access, so it follows night-mode changes
     * without caching.
     */
    private val isDarkMode: Boolean
        get() = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    // Scoped to the activity, so the state is shared with the host
    private val sharedViewModel by activityViewModels<TimetableViewModel> {
        // The application is cast to MyApplication to reach its repositories; any other
        // Application type would throw ClassCastException here.
        ScheduleViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }
    /**
     * Activity scoped as well, so pendingSelection and the lesson data are shared by every
     * TimetableFragment of the same activity, which lets sibling pages keep the same vertical
     * offset.
     */
    private val timetableViewModel by activityViewModels<DateViewModel> {
        LessonViewModel(
            requireActivity().application,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }
    /**
     * Fragment scoped, so each page keeps its own start date, day count, timetable, lessons and
     * holidays, from which it derives occurrences.
     */
    private val daysViewModel by viewModels<PlannerViewModel> { PlannerViewModelFactory(requireActivity().application) }

    private fun onBodyTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Only ACTION_DOWN sets the flag, and nothing in this method clears it.
        if (motionEvent.action == MotionEvent.ACTION_DOWN)
            userTouching = true

        // Don't consume touch events so other listeners still receive them
        return false
    }

    /**
     * Adds the IME bottom inset and the system-bar side insets to the padding captured at view
     * creation rather than to the current padding, so repeated dispatches don't pile up; a base
     * bottom of 16 with a 300 keyboard gives 316, then 16 again once it hides.
     */
    private fun applyInsets(
        paddingBottom: Int,
        paddingLeft: Int,
        paddingRight: Int,
        scrollView: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val systemBarsLeft = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
        val systemBarsRight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right

        scrollView.setPaddingBottom(paddingBottom + imeBottom)
        scrollView.setPaddingLeft(paddingLeft + systemBarsLeft)
        scrollView.setPaddingRight(paddingRight + systemBarsRight)

        return insets
    }

    /**
     * Goes through _binding, so a scroll posted after the view is destroyed does nothing.
     */
    private fun scrollToPosition(position: Int) {
        _binding?.scrollView?.scrollTo(0, position)
    }

    /**
     * Visits the seven header slots in order, pairing each name view with its number view;
     * updateDays maps slot i to dates[i].
     */
    private fun forEachDayHeader(action: (index: Int, nameView: TextView, numberView: TextView) -> Unit) {
        listOf(
            binding.day0Name to binding.day0Number,
            binding.day1Name to binding.day1Number,
            binding.day2Name to binding.day2Number,
            binding.day3Name to binding.day3Number,
            binding.day4Name to binding.day4Number,
            binding.day5Name to binding.day5Number,
            binding.day6Name to binding.day6Number
        ).forEachIndexed { index, (nameView, numberView) -> action(index, nameView, numberView) }
    }

    private fun observeViewModels() {
        // A null selection is ignored, so daysViewModel keeps its previous timetable.
        sharedViewModel.selectedTimetable.observe(viewLifecycleOwner) { timetable ->
            timetable?.let { daysViewModel.setTimetable(it) }
        }
        timetableViewModel.lessonsForTimetable.observe(viewLifecycleOwner) {
            // A null list becomes empty, so the planner drops old lessons instead of keeping them.
            daysViewModel.setLessons(it ?: emptyList())
        }
        timetableViewModel.plannerHolidays.observe(viewLifecycleOwner) {
            daysViewModel.setHolidays(it)
        }
        timetableViewModel.pendingSelection.observe(viewLifecycleOwner) { position ->
            if (!userTouching && position != null) {
                // Posting defers the scroll until the scroll view's queued work has run; a page
                // the user has touched ignores offsets written by other pages.
                _binding?.scrollView?.post { scrollToPosition(position) }
            }
        }
        daysViewModel.timetable.observe(viewLifecycleOwner) { timetable ->
            binding.timetableLayout.setTimetable(timetable)
        }
        daysViewModel.occurrences.observe(viewLifecycleOwner) { result ->
            val days = result?.first ?: return@observe
            val lessons = result.second ?: return@observe
            binding.timetableLayout.setDays(days, lessons)
            // The map's keys become the header dates in iteration order, so header slot i shows
            // the map's i-th key.
            updateDays(days.keys.toList(), lessons)
        }
        daysViewModel.minute.observe(viewLifecycleOwner) {
            // A minute tick only redraws the layout; no day or lesson data is pushed again.
            binding.timetableLayout.invalidate()
        }
        daysViewModel.showLocationSetting.observe(viewLifecycleOwner) { show ->
            binding.timetableLayout.setDrawLocation(show)
        }
    }

    /**
     * Fills header slot i from dates[i] and hides the slots past the end; with five dates, slots 5
     * and 6 are hidden.
     */
    private fun updateDays(dates: List<LocalDate>, lessons: List<Holiday>) {
        forEachDayHeader { index, nameView, numberView ->
            if (index >= dates.size) {
                nameView.visibility = View.GONE
                numberView.visibility = View.GONE
                return@forEachDayHeader
            }
            val day = dates[index]
            val timetable = daysViewModel.timetable.value
            // Only SHIFT timetables get a cycle index; -1 selects the plain day name below.
            val cycleIndex = if (timetable?.scheduling == Timetable.TimetableType.SHIFT)
                LessonTimeFormatter.getCycleIndex(day, timetable, lessons) else -1

            nameView.visibility = View.VISIBLE
            nameView.text = if (cycleIndex >= 0) {
                // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so subtracting 1 indexes the
                // Monday-first list; Wednesday, 3, gives index 2.
                val dayName = getString(dayNameResIds[day.dayOfWeek.value - 1])
                val rotationLabel = LessonTimeFormatter.formatRotationLabel(cycleIndex, requireContext())
                "%s - %s".format(dayName, rotationLabel)
            } else {
                getString(dayNameResIds[day.dayOfWeek.value - 1])
            }

            // Monday to Friday use the primary text colour; Saturday and Sunday use the secondary
            // one.
            nameView.setTextColor(
                ThemeUtils.resolveThemeAttribute(
                    requireContext(),
                    if (schoolDays.contains(day.dayOfWeek)) R.attr.colorTextPrimary
                    else R.attr.colorTextSecondary
                )
            )

            numberView.visibility = View.VISIBLE
            numberView.text = day.dayOfMonth.toString()
            // Compared with the system date each time this runs, so the highlight only moves when
            // updateDays runs again.
            val today = day.isEqual(LocalDate.now())

            if (today) {
                val color = ThemeUtils.resolveThemeAttribute(numberView.context, R.attr.colorPrimary)
                numberView.background = CircleBackgroundDrawable(color)
            } else {
                numberView.setBackgroundColor(Color.TRANSPARENT)
            }

            // Today's number uses a fixed palette colour chosen by dark mode to stand out against
            // the circle; other days follow the same weekday/weekend rule as the name.
            val textColor = when {
                today -> ContextCompat.getColor(
                    numberView.context,
                    if (isDarkMode) R.color.week_day_selected_dark else R.color.week_day_selected_light
                )
                schoolDays.contains(day.dayOfWeek) ->
                    ThemeUtils.resolveThemeAttribute(numberView.context, R.attr.colorTextPrimary)
                else ->
                    ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorTextSecondary)
            }

            numberView.setTextColor(textColor)
        }
    }

    private fun setupListeners() {
        with(binding.timetableLayout) {
            // A missing argument defaults to allowing insertion.
            setAllowInsertOfLessons(arguments?.getBoolean(ARG_ALLOW_INSERT_OF_LESSONS, true) ?: true)

            // Each click opens a new bottom sheet in the child fragment manager, tagged with its
            // class name.
            setLessonClickListener { lesson ->
                LessonBottomSheetDialogFragment().apply {
                    selectLesson(lesson)
                }.show(childFragmentManager, LessonBottomSheetDialogFragment::class.simpleName)
            }

            // The flag goes to the scroll view as is and to the pager inverted: when the layout
            // wants the gesture (true), the scroll view stops intercepting and paging is reported
            // as disabled; false restores both.
            setParentShouldStopScrollingListener { shouldStop ->
                binding.scrollView.shouldStopInterceptingTouchEvent = shouldStop
                // Tell the host activity whether its pager may scroll
                activity?.supportFragmentManager?.setFragmentResult(
                    "view_pager_scroll_enabled",
                    Bundle().apply { putBoolean("is_enabled", !shouldStop) }
                )
            }

            // Each optional value is put only when non-null, so the receiver of "create_lesson"
            // must treat absent keys as unset; entity_type is always 3.
            setAddClickListener { date, start, end, startPeriod, endPeriod ->
                val args = Bundle().apply {
                    putInt("entity_type", 3)
                    date?.toString()?.let { putString("selected_date_id", it) }
                    start?.let { putLong("start_time_in_minutes", it) }
                    end?.let { putLong("end_time_in_minutes", it) }
                    startPeriod?.let { putInt("start_time_in_periods", it) }
                    endPeriod?.let { putInt("end_time_in_periods", it) }
                }
                activity?.supportFragmentManager?.setFragmentResult("create_lesson", args)
            }
        }

        // Every scroll writes its offset to the shared pendingSelection, which the other pages
        // observe.
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            timetableViewModel.pendingSelection.value = scrollY
        }

        // Lay out empty days right away, skipping disabled weekend days
        val prefs = AppPreferences.getPreferences(requireContext())
        // Both weekend keys default to true, so those days show unless explicitly disabled.
        val satEnabled = prefs.getBoolean("saturdayEnabled", true)
        val sunEnabled = prefs.getBoolean("sundayEnabled", true)

        val numOfDays = daysViewModel.numberOfDays
        // A start on a Monday with 7 days gives Monday to Sunday; with Saturday disabled, the
        // filter leaves six.
        val calendarDays = (0 until numOfDays).map { i -> startDate.plusDays(i.toLong()) }
        
        val filteredDays = calendarDays.filter {
            !(it.dayOfWeek == DayOfWeek.SATURDAY && !satEnabled) &&
                    !(it.dayOfWeek == DayOfWeek.SUNDAY && !sunEnabled)
        }

        // Empty lesson lists let the headers and columns appear before any occurrences arrive; the
        // occurrences observer later replaces them.
        val placeholderDays = filteredDays.associateWith { emptyList<LessonWithSpan>() }
        binding.timetableLayout.setDays(placeholderDays, emptyList())
        updateDays(filteredDays, emptyList())
    }

    /**
     * Runs before onCreateView, so startDate and the day count are in place before setupListeners
     * reads them; a date that fails to parse is ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(ARG_START_DATE)?.let {
            try { startDate = LocalDate.parse(it); daysViewModel.setStartDate(startDate) } catch (_: Exception) {}
        }
        // getInt returns a non-null Int, 0 when the key is absent, so this always runs when
        // arguments exist.
        arguments?.getInt(ARG_NUM_DAYS)?.let { daysViewModel.setNumberOfDays(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        _binding = TimetableBinding.inflate(inflater, container, false)

        return binding.root.apply {
            // When enabled, the scroll view background is one of two surface colours chosen by
            // night mode.
            if (shouldShowLandscapeOrNotLargeScreen()) {
                binding.scrollView.setBackgroundColor(
                    if (NightModeUtils.isNightMode(this.context))
                        SurfaceColors.SURFACE_1.getColor(this.context)
                    else
                        SurfaceColors.SURFACE_0.getColor(this.context)
                )
            }

            // Restore the shared scroll position
            binding.scrollView.startPosition = timetableViewModel.pendingSelection.value ?: 0

            binding.scrollView.setOnTouchListener(::onBodyTouch)

            // Captured once, before the insets listener is set, so applyInsets always adds to
            // these original values.
            val initialPaddingBottom = binding.scrollView.paddingBottom
            val initialPaddingLeft = binding.scrollView.paddingLeft
            val initialPaddingRight = binding.scrollView.paddingRight
            ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, insets ->
                applyInsets(initialPaddingBottom, initialPaddingLeft, initialPaddingRight, view, insets)
            }

            // Placeholders are laid out first; the observers registered next replace them once the
            // LiveData deliver values.
            setupListeners()
            observeViewModels()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view tree.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag lets a resumed page follow the shared scroll offset again.
        userTouching = false
        binding.timetableLayout.refresh()
    }

    companion object {
        /**
         * Used only to choose text colours in the header.
         */
        private val schoolDays = arrayOf(
            DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY, DayOfWeek.FRIDAY
        )

        // Day-of-week name string resources, Monday first
        private val dayNameResIds = listOf(
            R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday
        )

        /**
         * The date is stored through toString as an ISO-8601 string, which onCreate reads back
         * with LocalDate.parse.
         */
        fun newInstance(startDate: LocalDate, numDays: Int, allowInsertOfLessons: Boolean) =
            TimetableFragment().apply {
                arguments = bundleOf(
                    ARG_START_DATE to startDate.toString(),
                    ARG_NUM_DAYS to numDays,
                    ARG_ALLOW_INSERT_OF_LESSONS to allowInsertOfLessons
                )
            }

        /**
         * These keys are used only here, to write and read this fragment's arguments.
         */
        private const val ARG_START_DATE = "start_date"
        private const val ARG_NUM_DAYS = "num_days"
        private const val ARG_ALLOW_INSERT_OF_LESSONS = "allow_insert_of_lessons"
    }
}
