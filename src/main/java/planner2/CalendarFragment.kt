/*
 * Shows a month calendar with coloured day markers above an agenda list for the selected day. Two
 * activity-scoped view models supply the current planner, the timetable and its lessons, and
 * observeViewModels forwards them into a view model scoped to this fragment. That view model
 * publishes the month's events for the calendar markers and the combined events and lessons for
 * the list. The calendar's date and month callbacks push the user's choice into the same view
 * model. The view binding exists only between onCreateView and onDestroyView, so delayed work
 * reaches it through _binding with a null check.
 */
package planner2

import agenda.ui.AgendaAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.CalendarViewModel
import app.billing.CalendarViewModelFactory
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.databinding.CalendarBinding
import app.dates.EndDateListener
import app.dates.StartDateListener
import alert.DialogFactory
import app.dialog.EventActionsSheet
import app.dialog.EventActionsSheet.EventAction
import editor.EditNavigator
import share.ShareHelper
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.timetable.dialog.LessonBottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.launch
import planner.MetadataBottomSheetDialogFragment
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import view.colors.ColorsMap
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.setPaddingBottom
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import windowsize.WindowSizeClass

class CalendarFragment : Fragment(), StartDateListener, EndDateListener {

    /**
     * Scoped to the activity, so the same instance is shared with other fragments of that
     * activity; the factory takes its repositories from the MyApplication instance.
     */
    private val plannerViewModel: TimetableViewModel by activityViewModels(
        factoryProducer = {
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
    )
    private val timetableViewModel: DateViewModel by activityViewModels(
        factoryProducer = {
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
    )
    /**
     * Scoped to this fragment, unlike the two above. It holds the selected date, month, planner,
     * timetable and events, and it publishes monthEvents, calendarData and selectedMonth.
     */
    private val lessonsViewModel: CalendarViewModel by viewModels(
        factoryProducer = {
            CalendarViewModelFactory(
                requireActivity().application,
                (activity?.application as MyApplication).eventRepository,
                (activity?.application as MyApplication).holidayRepository
            )
        }
    )

    /**
     * Reads the selection straight from the view model, so it can be null until a date has been
     * set.
     */
    val selectedDate: LocalDate?
        get() = lessonsViewModel.getSelectedDate()

    @ColorInt
    private var backgroundColor: Int = 0

    @ColorInt
    private var listBackgroundColor: Int = 0

    private var _binding: CalendarBinding? = null
    /**
     * Throws if read outside the view's lifetime; callbacks that may run after onDestroyView use
     * _binding instead.
     */
    private val binding: CalendarBinding
        get() = _binding!!
    private lateinit var locale: Locale
    private lateinit var monthDateFormat: DateTimeFormatter

    private lateinit var listAdapter: AgendaAdapter

    /**
     * Shared by every EventActionsSheet opened from the list. The coroutines run in the fragment's
     * lifecycleScope, and actions not matched here do nothing.
     */
    private val eventActionHandler: (RealmEvent, EventAction) -> Unit = { event, action ->
        when (action) {
            EventAction.DONE -> {
                lifecycleScope.launch {
                    // A false result from the view model is reported only through a generic error
                    // toast.
                    val success = lessonsViewModel.markCompleted(event)
                    if (!success) Toast.makeText(
                        activity,
                        R.string.error_unidentifiedError,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            EventAction.EDIT -> openEvent(event)

            EventAction.ARCHIVE -> {
                lifecycleScope.launch {
                    val success = lessonsViewModel.toggleCompleted(event)
                    if (!success) Toast.makeText(
                        activity,
                        R.string.error_unidentifiedError,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            EventAction.DELETE -> {
                // The when covers the three RealmEvent types handled here, so it picks the text
                // naming the kind of item being deleted.
                val eventTypeText = when (event) {
                    is Homework -> R.string.homework
                    is Exam -> R.string.exam
                    is Reminder -> R.string.reminder
                }
                DialogFactory.create(
                    requireContext(),
                    R.drawable.ic_delete,
                    R.string.ui_confirmDelete,
                    eventTypeText,
                    R.string.common_delete,
                    {
                        // Deletion runs only from the dialog's confirm callback; cancelling leaves
                        // the event untouched.
                        lifecycleScope.launch {
                            lessonsViewModel.deleteEvent(event)
                        }
                    },
                    R.string.common_cancel,
                    true
                ).show()
            }

            EventAction.SHARE -> {
                ShareHelper.share(listOf(event), requireContext())
            }

            EventAction.ATTACHMENTS -> {
                // The metadata sheet receives only the event id, under the "event_id" key.
                val args = bundleOf("event_id" to event.id)
                val sheet = MetadataBottomSheetDialogFragment().apply { arguments = args }
                sheet.show(
                    childFragmentManager,
                    MetadataBottomSheetDialogFragment::class.simpleName
                )
            }

            else -> {}
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)

        locale = MyApplication.getLocale(requireContext())
        // The pattern gives the full month name and the year in the app's locale; the
        // selectedMonth observer recases the result for the toolbar title.
        monthDateFormat = DateTimeFormatter.ofPattern("MMMM yyyy", locale)

        listAdapter = AgendaAdapter(requireContext())
        listAdapter.eventDetailsListener = { event ->
            openEvent(event)
        }
        listAdapter.lessonListener = { lesson ->
            val fragment = LessonBottomSheetDialogFragment().apply {
                // The lesson is handed to the sheet before it is shown, and the sheet is attached
                // to this fragment's child manager.
                selectLesson(lesson)
            }
            fragment.show(
                childFragmentManager,
                LessonBottomSheetDialogFragment::class.simpleName
            )
        }
        // Unlike the lesson sheet, this sheet is attached to the activity's fragment manager;
        // eventActionHandler receives the chosen action.
        listAdapter.eventCheckListener = {
            val fragment = EventActionsSheet()
            fragment.showEvent(it)
            fragment.setActionListener(eventActionHandler)
            fragment.show(
                requireActivity().supportFragmentManager,
                EventActionsSheet::class.simpleName
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.calendar, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CalendarBinding.inflate(inflater, container, false)

        val view: View = binding.root

        // If there is no activity, both classes are null and the layout is treated as not
        // expanded.
        val (horizontal, vertical) =
            activity?.let { WindowSizeClass.compute(it) } ?: Pair(null, null)
        // Both dimensions must qualify. For example, an EXPANDED width with a height below MEDIUM
        // still counts as not expanded.
        val isExpanded = horizontal != null &&
                vertical != null &&
                horizontal >= WindowSizeClass.EXPANDED &&
                vertical >= WindowSizeClass.MEDIUM

        if ((context as? MainActivity)?.isLandscape() == true) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.spacing_large))
        }
        // When the screen is landscape and not large, this call runs after the one above, so the
        // medium spacing replaces the large one.
        if ((context as? MainActivity)?.isLargeScreen() != true) {
            view.setPaddingStart(resources.getDimensionPixelSize(R.dimen.spacing_medium))
        }

        if (isExpanded) {
            // On an expanded layout in night mode, the page uses SURFACE_0 and the list SURFACE_1;
            // in day mode the two are swapped.
            backgroundColor = if (NightModeUtils.isNightMode(view.context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
            listBackgroundColor = if (NightModeUtils.isNightMode(view.context)) {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            }
        } else {
            // On other layouts the page always uses SURFACE_1 and the list SURFACE_0, whatever the
            // night mode.
            backgroundColor = SurfaceColors.SURFACE_1.getColor(requireContext())
            listBackgroundColor = SurfaceColors.SURFACE_0.getColor(requireContext())
        }
        view.setBackgroundColor(backgroundColor)
        binding.calendarView.setBackgroundColor(backgroundColor)
        binding.listContainer.setBackgroundColor(listBackgroundColor)

        binding.calendarView.setOnDateChangedListener(this)
        binding.calendarView.setOnMonthChangedListener(this)

        // Seeds the view model's month and selected day with the calendar's current selection
        // before any user interaction.
        onEndDateChanged(binding.calendarView.dateSelected)
        onStartDateChanged(binding.calendarView.dateSelected)

        binding.emptyView.visibility = View.GONE
        // The empty view starts hidden and is shown only if no current planner can be loaded. The
        // null-safe access covers the case where the coroutine finishes after the view is gone.
        lifecycleScope.launch {
            val planner = plannerViewModel.loadCurrentPlanner()
            if (planner == null) {
                _binding?.emptyView?.visibility = View.VISIBLE
            }
        }

        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = listAdapter
        // The item animator is removed, so agenda updates are drawn without change animations.
        binding.recyclerView.itemAnimator = null
        // Shows the empty view whenever the adapter reports zero items and hides it otherwise.
        listAdapter.countListener = { count ->
            binding.emptyView.visibility =
                if (count > 0) View.GONE else View.VISIBLE
        }

        // The values are captured once, so each inset pass sets absolute sizes instead of piling
        // up. For example, an initial top of 16 and a bar top of 24 give 40 on every pass, not 64
        // on the second.
        val initialPaddingTop = view.paddingTop
        val initialPaddingBottom = binding.recyclerView.paddingBottom
        val initialMarginLeft = (binding.calendarView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val initialMarginBottom = (binding.calendarView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val initialMarginRight = (binding.listContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        // Add the system bar and cutout insets on top of the initial paddings and margins
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
            v.setPaddingTop(initialPaddingTop + bars.top)
            binding.recyclerView.setPaddingBottom(initialPaddingBottom + bars.bottom)
            (binding.listContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply { rightMargin = initialMarginRight + cutout.right }
            (binding.calendarView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = initialMarginLeft + cutout.left
                bottomMargin = initialMarginBottom + bars.bottom
            }
            // Returning the insets unconsumed lets child views still receive them.
            windowInsets
        }

        observeViewModels()
        return view
    }

    override fun onDestroyView() {
        // Detaches the adapter, which is created in onCreate and so outlives each view, before the
        // binding is dropped.
        binding.recyclerView.adapter = null
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.toggleIndicators -> {
                // Flips the menu item's checked state first, then applies that new state to the
                // calendar indicators.
                item.isChecked = !item.isChecked
                binding.calendarView.setIndicatorsEnabled(item.isChecked)
                true
            }

            R.id.todayButton -> {
                binding.calendarView.goToToday()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateView, so the list colour chosen there is already set when the status
        // bar is coloured.
        activity?.let { StatusBarColorizer.colorize(it, true, listBackgroundColor) }
    }

    /**
     * Wired to the calendar in onCreateView and also called directly there with the initial date;
     * it updates the selected month.
     */
    override fun onEndDateChanged(date: LocalDate) {
        lessonsViewModel.setSelectedMonth(date)
    }

    override fun onStartDateChanged(time: LocalDate) {
        lessonsViewModel.setSelectedDate(time)
    }

    private fun observeViewModels() {
        // The planner and timetable flow from the shared view model into the local one. The
        // timetable also drives the shared lesson view model, whose lessons come back as events
        // through the next observers.
        plannerViewModel.selectedPlanner.observe(viewLifecycleOwner) {
            lessonsViewModel.setSelectedPlanner(it)
        }
        plannerViewModel.selectedTimetable.observe(viewLifecycleOwner) {
            timetableViewModel.setSelectedTimetable(it)
            lessonsViewModel.setTimetable(it)
        }
        timetableViewModel.lessonsForTimetable.observe(viewLifecycleOwner) {
            lessonsViewModel.setEvents(it)
        }
        // A fresh ColorsMap is built on each emission. Homework and exams take their subject's
        // colour and reminders their own; items without a colour get no marker, and a null list
        // clears all markers.
        lessonsViewModel.monthEvents.observe(viewLifecycleOwner) { events ->
            val applicableData = Bundle()
            val monthData = ColorsMap(applicableData)
            events?.forEach {
                val color = when (it) {
                    is Homework -> it.subject?.color
                    is Exam -> it.subject?.color
                    is Reminder -> it.color
                }
                if (color != null) {
                    monthData.put(it.date, color)
                }
            }
            binding.calendarView.setItemsMap(monthData)
        }
        lessonsViewModel.calendarData.observe(viewLifecycleOwner) {
            // A null event list skips the update entirely, while missing lessons count as none;
            // the date falls back to today when nothing is selected.
            val events = it.events ?: return@observe
            val lessons = it.lessons ?: emptyList()
            val date = lessonsViewModel.getSelectedDate() ?: LocalDate.now()
            listAdapter.updateAgenda(events, lessons, date)
            // Scrolling is posted so it runs after the adapter update, and it checks _binding in
            // case the view was destroyed in the meantime.
            binding.recyclerView.post {
                _binding?.recyclerView?.scrollToPosition(0)
            }
        }
        lessonsViewModel.selectedMonth.observe(viewLifecycleOwner) {
            val monthText = monthDateFormat.format(it)
            val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return@observe
            // Uppercases the first character and lowercases the rest with the app locale, so a
            // month name formatted in lowercase still appears capitalised in the toolbar.
            actionBar.title = monthText.substring(0, 1).uppercase(locale) +
                monthText.substring(1).lowercase(locale)
        }
    }

    private fun openEvent(event: RealmEvent) {
        // Entity type codes read by the event details screen
        val extras = Bundle().apply {
            putString("entity_id", event.id)
            when (event) {
                is Homework -> putInt("entity_type", 4)
                is Exam -> putInt("entity_type", 5)
                is Reminder -> putInt("entity_type", 6)
            }
        }
        // Hands the id and type code to the edit navigator from this fragment; EDIT actions and
        // taps on event details both arrive here.
        EditNavigator.open(this, extras)
    }

}
