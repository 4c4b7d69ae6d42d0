/*
 * Shows a planner's agenda in one of three view modes (a date list, a week pager above the list,
 * or a paged board) and sends event taps to an editor, an action sheet or a side detail pane. Four
 * activity-scoped view models are linked in observeViewModels. Planner and timetable choices flow
 * from the main model into the agenda and board models, and lesson data flows from the board model
 * into the agenda model. Combined filter, overdue, event, lesson and selection data then goes to
 * the list adapter and the board pager adapter. Adapters and formatters are built in onCreate and
 * attached in onCreateView, which starts observing last; scrolling writes the first visible date
 * and week offset back to the agenda model.
 */
package agenda

import alert.DialogFactory
import android.content.Intent
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsState.ViewMode
import app.billing.AgendaSettingsState.FilterState
import app.billing.AgendaSettingsViewModelFactory
import app.billing.DateViewModel
import app.billing.EventViewModelFactory2
import app.billing.LessonViewModel
import app.billing.PlannerEventsViewModel
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel
import app.databinding.PagerBinding
import app.dialog.EventActionsSheet
import app.dialog.EventActionsSheet.EventAction
import app.livedata.ThemeUtils
import app.livedata.combine2
import app.livedata.combine5
import app.livedata.debounce
import app.navigation.NavigationIdentifier
import com.google.android.material.elevation.SurfaceColors
import com.bumptech.glide.Glide
import zalbevik.android.gradehelper.MainActivityFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.metadata.ImageMetadataActivity
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.utilities.MyApplication
import decoration.StickyHeaderItemDecoration
import editor.EditNavigator
import kotlinx.coroutines.launch
import pager.PagerHelper
import planner.MetadataBottomSheetDialogFragment
import share.ShareHelper
import timetable.LessonTimeFormatter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import view.extensions.BillingEvent
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.StringUtils
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingStart
import view.extensions.setPaddingTop
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjuster

/**
 * Overrides shouldShowLandscapeOrNotLargeScreen so that a layout with a detail container counts
 * like landscape when surface colors are picked.
 */
class CalendarFragment : MainActivityFragment() {

    /**
     * Shared with the host activity and created on first access through a factory that casts the
     * application to MyApplication, so it must not be touched before the fragment is attached. Its
     * planner and timetable selections are forwarded to the other models.
     */
    private val mainViewModel: TimetableViewModel by activityViewModels {
        ScheduleViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).holidayRepository,
        )
    }

    /**
     * Holds the event selected for the detail pane; openEvent writes to it in two-pane layouts and
     * the combined observer reads it back as selectedEvent.
     */
    private val eventsViewModel: PlannerEventsViewModel by activityViewModels {
        EventViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository,
        )
    }

    /**
     * Supplies the planner's timetables and the lessons of the selected timetable, both of which
     * observeViewModels forwards to agendaViewModel.
     */
    private val boardViewModel: DateViewModel by activityViewModels {
        LessonViewModel(
            requireActivity().application,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).holidayRepository,
        )
    }

    /**
     * Central state for this screen: filter state, selected date, week offset, page requests and
     * the one-shot open and sheet events written by the adapter listeners.
     */
    private val agendaViewModel: AgendaSettingsState by activityViewModels {
        AgendaSettingsViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).eventRepository,
        )
    }

    /**
     * Set in onCreate to move a date back to the configured first day of the week, so the scroll
     * listener counts whole weeks between week starts rather than between raw dates.
     */
    private lateinit var startOfWeekAdjuster: TemporalAdjuster
    /**
     * updateTitleForDate picks between these two formats by whether the date falls in the current
     * year.
     */
    private lateinit var monthDateFormat: DateTimeFormatter
    private lateinit var monthAndYearDateFormat: DateTimeFormatter

    /**
     * Non-null only from onCreateView until onDestroyView. The getter b throws if it is read
     * outside that span, so code that can run later, such as posted runnables and the page-request
     * collector, goes through binding? instead.
     */
    private var binding: PagerBinding? = null
    private val b get() = binding!!

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var listAdapter: AgendaAdapter

    private lateinit var weeksPagerAdapter: WeekPagerAdapter

    private lateinit var boardPagerAdapter: SchedulePagerAdapter

    /**
     * Last view mode seen by the filter observer. It is null until the first filter state arrives,
     * so the first emission always counts as a change; the scroll-to-top menu action reads it to
     * choose between the board and the list.
     */
    private var selectedTab : ViewMode? = null

    /**
     * Stay 0 until onCreateView assigns them. surfaceColor2 is only assigned in the
     * landscape-or-not-large branch and keeps its earlier value otherwise, which is 0 on a fresh
     * fragment.
     */
    private var surfaceColor0: Int = 0
    private var surfaceColor2: Int = 0
    private var surfaceColor1: Int = 0

    private val hostActionBar
        get() = (activity as? AppCompatActivity)?.supportActionBar

    /**
     * True only for layouts that include the detail container. This decides whether a card tap
     * selects the event in place or opens the editor, and whether the list highlights the
     * selection.
     */
    private val hasBoardContent get() = binding?.fragmentContainer != null

    /**
     * Null until a date has been written, for example by the scroll listener or a scroll-to-date
     * request.
     */
    fun getSelectedDate() = agendaViewModel.selectedDateLive.value

    // Adds the system bar and cutout insets to the paddings and margins captured at view creation.
    private fun applyInsets(
        top: Int,
        bottom: Int,
        left: Int,
        right: Int,
        paddingBottom: Int,
        cardForegroundBottom: Int,
        cardForegroundLeft: Int,
        cardForegroundRight: Int,
        pageIndicatorBottom: Int,
        view: View,
        windowInsets: WindowInsetsCompat,
    ) = windowInsets.also {
        // The system-bar insets supply the top padding for the root and the extra bottom space for
        // the list, pager, card and dots, while the cutout insets supply only side space. The
        // insets are returned as received, not consumed.
        val navigationBar = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )

        val cutout = windowInsets.getInsets(
            WindowInsetsCompat.Type.displayCutout()
        )

        // top is the padding captured at view creation, so repeated inset passes do not stack up.
        // With a base of 0 and a status bar of 63 px, every pass gives 63 px.
        view.setPaddingTop(top + navigationBar.top)

        b.recyclerView.setPaddingBottom(bottom + navigationBar.bottom)

        (b.recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
            params.leftMargin = cutout.left
            // The list's side margins are set to the cutout alone and replace the layout's own
            // margins, because no base margin is captured for them.
            params.rightMargin = cutout.right
        }

        // The board pager keeps its layout paddings and adds the cutout sides and the
        // navigation-bar bottom to them.
        b.boardPager.setPaddingLeft(left + cutout.left)
        b.boardPager.setPaddingRight(right + cutout.right)
        b.boardPager.setPaddingBottom(paddingBottom + navigationBar.bottom)

        (b.selectionCard.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
            params.bottomMargin = cardForegroundBottom + navigationBar.bottom
            // The selection card floats above the bottom edge, so its margins grow by the same
            // inset amounts as the pager.
            params.leftMargin = cardForegroundLeft + cutout.left
            params.rightMargin = cardForegroundRight + cutout.right
        }

        (b.boardPagerDots.layoutParams as? ViewGroup.MarginLayoutParams)?.also { params ->
            params.bottomMargin = pageIndicatorBottom + navigationBar.bottom
        }
    }

    /**
     * The clicked view is not used. The filter sheet is hosted by childFragmentManager and tagged
     * with its class name.
     */
    private fun onSelectionCardClick(view: View) {
        val fragment = FilteringBottomSheetFragment()
        fragment.show(
            childFragmentManager,
            fragment::class.simpleName
        )
    }

    private fun resetScrollToTop() {
        // Jumps straight to the first item with no offset and no animation.
        layoutManager.scrollToPositionWithOffset(0, 0)
    }

    private fun openEvent(event: RealmEvent) {
        // Without a detail container, the editor opens with the event id and a type number chosen
        // per subclass. With a container, the event is only selected, and the combined observer
        // then shows the container.
        if (b.fragmentContainer == null) {
            val intent = Bundle()
            intent.putString("entity_id", event.id)
            when (event) {
                is Homework -> intent.putInt("entity_type", 4)
                is Exam -> intent.putInt("entity_type", 5)
                is Reminder -> intent.putInt("entity_type", 6)
            }
            // The when above only adds entity_type for Homework, Exam and Reminder, the same three
            // subclasses the exhaustive when in actionHandler covers.
            EditNavigator.open(this, intent)
        } else {
            eventsViewModel.selectEvent(event.id)
        }
    }

    private fun scrollToPosition(position: Int) {
        // Posted to the root view so that the title changes after pending view work; callers pass
        // NavigationIdentifier.AGENDA.titleRes, which updateTitleForPosition uses as a title
        // resource id.
        binding?.root?.post {
            updateTitleForPosition(position)
        }
    }

    private fun scrollToDate(selectedDate: LocalDate) {
        // Posted like scrollToPosition. binding? makes this a no-op once the view is gone.
        binding?.root?.post {
            updateTitleForDate(selectedDate)
        }
    }

    /**
     * A date in the current year shows only the month name and one in another year adds the year.
     * The result is capitalized because the formatted month name may begin in lowercase.
     */
    private fun updateTitleForDate(date: LocalDate) {
        hostActionBar?.apply {
            setTitle(
                StringUtils.capitalize(
                    (if (date.year == LocalDate.now().year) monthDateFormat else monthAndYearDateFormat)
                        .format(date)
                )
            )
        }
    }

    private fun updateTitleForPosition(position: Int) {
        hostActionBar?.apply { setTitle(position) }
    }

    /**
     * The sheet goes on the activity's fragment manager, unlike the other sheets here, and reports
     * the chosen action to actionHandler.
     */
    private fun showEventSheet(event: RealmEvent) {
        val sheet = EventActionsSheet()
        sheet.showEvent(event)
        sheet.setActionListener(actionHandler)
        sheet.show(requireActivity().supportFragmentManager, EventActionsSheet::class.simpleName)
    }

    /**
     * All observers use viewLifecycleOwner, so they are removed at onDestroyView and added again
     * on each onCreateView call.
     */
    private fun observeViewModels() {
        // Each planner change goes to both the agenda model and the board model so their data
        // stays for the same planner.
        mainViewModel.selectedPlanner.observe(viewLifecycleOwner) { planner ->
            agendaViewModel.setPlanner(planner)
            boardViewModel.setSelectedPlanner(planner)
        }
        mainViewModel.selectedTimetable.observe(viewLifecycleOwner) { timetable ->
            agendaViewModel.setTimetable(timetable)
            boardViewModel.setSelectedTimetable(timetable)
        }
        // The board model's lookups become input to the agenda model, which builds lessonsByDate
        // from them.
        boardViewModel.plannerTimetables.observe(viewLifecycleOwner) { timetables ->
            agendaViewModel.setTimetables(timetables)
        }
        boardViewModel.lessonsForTimetable.observe(viewLifecycleOwner) { lessons ->
            agendaViewModel.setLessons(lessons)
        }
        // Only content that getContentIfNotHandled hands out is acted on; a null result is
        // skipped.
        agendaViewModel.openEventLive.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let(this::openEvent)
        }
        agendaViewModel.eventSheetLive.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let(this::showEventSheet)
        }

        // Five sources feed one list update. Any null value is replaced with an empty default, so
        // the adapter never receives null lists or maps, and the result passes through
        // debounce(50) before it is observed.
        combine5(
            agendaViewModel.filterStateLive,
            agendaViewModel.overdueLive,
            agendaViewModel.eventsByDateLive,
            agendaViewModel.lessonsByDateLive,
            eventsViewModel.selectedEvent,
        ) { options, overdue, eventsByDate, lessonsByDate, selectedContract ->
            CombinedAgendaListData(
                viewOptions = options ?: FilterState(),
                overdue = overdue ?: emptyList(),
                eventsByDate = eventsByDate ?: emptyMap(),
                lessonsByDate = lessonsByDate ?: emptyMap(),
                selectedEvent = selectedContract,
            )
        }.debounce(50).observe(viewLifecycleOwner) { data ->
            val options = data.viewOptions
            val overdue = data.overdue
            val eventsByDate = data.eventsByDate
            val lessonsByDate = data.lessonsByDate
            val selectedEvent = data.selectedEvent
            // The selected event is highlighted only in two-pane layouts, where it is shown beside
            // the list; otherwise null goes to the adapter.
            val selectedId = if (hasBoardContent) selectedEvent?.id else null
            listAdapter.submitEventsByDate(options, eventsByDate, lessonsByDate, overdue, selectedId)
            // The board pager gets the same events and overdue items, plus whether a detail pane
            // exists.
            boardPagerAdapter.setEvents(data.eventsByDate, data.overdue, hasBoardContent)

            // In single-pane layouts fragmentContainer is absent and this line does nothing.
            b.fragmentContainer?.visibility = if (data.selectedEvent == null) GONE else VISIBLE
        }
        // Sets the selected date, then searches the adapter linearly for the first item whose date
        // matches it exactly. If no item matches, the list does not move; the scroll is posted so
        // it runs after pending layout.
        agendaViewModel.scrollToDateLive.observe(viewLifecycleOwner) { dateEvent ->
            val date = dateEvent.getContentIfNotHandled() ?: return@observe
            agendaViewModel.selectedDateLive.value = date
            val position = (0 until listAdapter.itemCount).firstOrNull { index ->
                listAdapter.getItemDate(index) == date
            }
            position?.apply {
                b.recyclerView.post {
                    layoutManager.scrollToPositionWithOffset(this, 0)
                }
            }
        }
        // The first filter state and each change of view mode update selectedTab. A switch into
        // UPCOMING scrolls the list to the top after a 300 ms delay.
        agendaViewModel.filterStateLive.observe(viewLifecycleOwner) { options ->
            if (selectedTab != options.viewMode) {
                selectedTab = options.viewMode
                if (options.viewMode == ViewMode.UPCOMING) {
                    b.recyclerView.postDelayed({
                        layoutManager.scrollToPositionWithOffset(0, 0)
                    }, 300)
                }
            }
            // Each mode shows its own set of views and hides the rest: LIST shows the list with
            // its selection card, UPCOMING adds the week pager above the list, and BOARD shows
            // only the board pager, its dots and the overlay.
            when (options.viewMode) {
                ViewMode.LIST -> {
                    b.recyclerView.visibility = VISIBLE
                    b.secondPager.visibility = GONE
                    b.selectionCard.visibility = VISIBLE
                    b.divider.visibility = VISIBLE
                    b.boardPager.visibility = GONE
                    b.boardPagerDots.visibility = GONE
                    b.overlay.visibility = GONE

                    // The header text is the current filter's string resource.
                    b.titleText.setText(options.filter.string)
                    scrollToPosition(NavigationIdentifier.AGENDA.titleRes)
                }

                ViewMode.UPCOMING -> {
                    b.recyclerView.visibility = VISIBLE
                    b.secondPager.visibility = VISIBLE
                    b.selectionCard.visibility = GONE
                    b.divider.visibility = GONE
                    b.boardPager.visibility = GONE
                    b.boardPagerDots.visibility = GONE
                    b.overlay.visibility = GONE
                    // UPCOMING titles the action bar with the selected month instead of the agenda
                    // title, once a selected date exists.
                    getSelectedDate()?.apply { scrollToDate(this) }
                }

                ViewMode.BOARD -> {
                    b.recyclerView.visibility = GONE
                    b.secondPager.visibility = GONE
                    b.selectionCard.visibility = GONE
                    b.divider.visibility = GONE
                    b.boardPager.visibility = VISIBLE
                    b.boardPagerDots.visibility = VISIBLE
                    b.overlay.visibility = VISIBLE
                    scrollToPosition(NavigationIdentifier.AGENDA.titleRes)
                }

                else -> return@observe
            }
        }
        // Keeps the month title current as the selected date changes while in UPCOMING mode.
        // Filter and date are combined and passed through debounce(100); other modes ignore the
        // result.
        combine2(
            agendaViewModel.filterStateLive,
            agendaViewModel.selectedDateLive,
        ) { options, date -> CombinedViewOptionsAndSelectedDate(options, date) }.debounce(100)
            .observe(viewLifecycleOwner) { data ->
                val options = data.viewOptions
                if (options?.viewMode == ViewMode.UPCOMING) data.selectedDate?.apply { scrollToDate(this) }
            }

        // Page requests are collected only while the view is at least STARTED, and collection
        // restarts on each start; each request animates the week pager to the given index.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                agendaViewModel.pageRequests.collect { index ->
                    binding?.secondPager?.setCurrentItem(index, true)
                }
            }
        }
    }

    // Keeps the selected date and the week offset in sync with the first visible list item.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // The first visible row is mapped to its section header, and that header's date becomes
        // the selected date; today is used when no date is found.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val listPosition = listAdapter.getHeaderPosition(firstVisiblePosition)
            val date = listAdapter.getItemDate(listPosition) ?: LocalDate.now()
            agendaViewModel.selectedDateLive.value = date
            // Both dates are moved back to their week start before counting. If weeks start on
            // Monday, today is Wednesday and the date is Friday of next week, the two Mondays are
            // one week apart, giving 1; earlier weeks give negative offsets.
            val weeks = ChronoUnit.WEEKS.between(LocalDate.now().with(startOfWeekAdjuster), date.with(startOfWeekAdjuster)).toInt()
            agendaViewModel.setWeekOffset(weeks)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Uses the first day of the week from LessonTimeFormatter, so the week offsets follow the
        // app's own setting.
        startOfWeekAdjuster = LessonTimeFormatter.getStartOfWeek(requireContext()).previousOrSameAdjuster
        monthDateFormat = DateTimeFormatter.ofPattern("MMMM")
        monthAndYearDateFormat = DateTimeFormatter.ofPattern("MMMM yyyy")
        // Replaced by a new instance in each onCreateView.
        layoutManager = LinearLayoutManager(requireContext())
        // Built in onCreate, so the adapter and its listeners outlive view recreation and are
        // reattached to each new RecyclerView.
        listAdapter = AgendaAdapter(requireContext()).apply {
            // Runs in the fragment's lifecycleScope and ignores toggleDone's result, whereas the
            // DONE action in actionHandler shows a toast when it returns false.
            itemClickListener = { event ->
                lifecycleScope.launch {
                    agendaViewModel.toggleDone(event)
                }
            }
            // The open and sheet requests are routed through the agenda model's one-shot events
            // and handled by the observers in observeViewModels.
            cardClickListener = { event ->
                agendaViewModel.openEventLive.value = BillingEvent(event)
            }
            actionClickListener = { event ->
                agendaViewModel.eventSheetLive.value = BillingEvent(event)
            }
            // The overdue header opens or closes the overdue rows. A missing filter state falls
            // back to default options before overdueExpanded is flipped.
            headerClickListener = {
                val currentOptions = agendaViewModel.filterStateLive.value ?: FilterState()
                agendaViewModel.updateFilter(
                    currentOptions.copy(overdueExpanded = !currentOptions.overdueExpanded)
                )
            }
            // The empty-state header appears whenever the list has no rows. The timetable check in
            // onCreateView also writes this visibility, and the later write wins.
            listUpdateListener = { count ->
                binding?.includedHeader?.root?.visibility = if (count > 0) GONE else VISIBLE
            }
        }
        weeksPagerAdapter = WeekPagerAdapter(requireActivity())
        // Uses childFragmentManager and the fragment's lifecycle rather than the view lifecycle.
        boardPagerAdapter = SchedulePagerAdapter(childFragmentManager, lifecycle)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_calendar, menu)

        // A LightingColorFilter multiplies each color channel by the multiplier and adds the
        // addend. Multiplying by black zeroes the channels, so the icon takes colorPrimary and
        // keeps its alpha; with no icon, nothing is tinted.
        var icon = menu.findItem(R.id.action_settings).icon
        if (icon != null) {
            icon.colorFilter = LightingColorFilter(
                Color.BLACK,
                ThemeUtils.resolveThemeAttribute(requireContext(), R.attr.colorPrimary)
            )
        } else return
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = PagerBinding.inflate(inflater, container, false)

        val context = b.root.context

        // Both paddings can apply. In landscape on a screen that is not large, the list-detail padding set second wins.
        if (isMainActivityLandscape()) {
            b.root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.h1_main_activity_horizontal_padding))
        }

        if (!isMainActivityLargeScreen()) {
            b.root.setPaddingStart(resources.getDimensionPixelSize(R.dimen.g1_list_detail_padding))
        }

        // Two-pane or landscape layouts use a night-aware palette that swaps surface levels in
        // dark mode. Other layouts assign only surfaceColor0 and surfaceColor1. This runs after
        // the binding is set, which shouldShowLandscapeOrNotLargeScreen needs to see the
        // container.
        if (shouldShowLandscapeOrNotLargeScreen()) {
            surfaceColor0 =
                if (NightModeUtils.isNightMode(context)) SurfaceColors.SURFACE_1.getColor(context)
                else SurfaceColors.SURFACE_0.getColor(context)
            surfaceColor2 =
                if (NightModeUtils.isNightMode(context)) SurfaceColors.SURFACE_1.getColor(context)
                else SurfaceColors.SURFACE_2.getColor(context)
            surfaceColor1 =
                if (NightModeUtils.isNightMode(context)) SurfaceColors.SURFACE_0.getColor(context)
                else SurfaceColors.SURFACE_1.getColor(context)
        } else {
            surfaceColor1 = SurfaceColors.SURFACE_1.getColor(context)
            surfaceColor0 = SurfaceColors.SURFACE_0.getColor(context)
        }

        b.root.setBackgroundColor(surfaceColor1)
        b.selectionCard.apply {
            setCardBackgroundColor(surfaceColor1)
            setOnClickListener(::onSelectionCardClick)
        }

        b.bottomPanel.setBackgroundColor(surfaceColor0)
        b.topPanel?.setBackgroundColor(surfaceColor0)
        // The divider and the overlay fade from transparent at the top to surfaceColor0 at the
        // bottom, blending into the bottom panel.
        b.divider.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.TRANSPARENT, surfaceColor0)
        )
        b.overlay.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.TRANSPARENT, surfaceColor0)
        )

        // The header starts hidden and is shown only if no selected timetable loads. The check
        // runs in the view's lifecycleScope, so it is cancelled with the view.
        b.includedHeader.root.visibility = GONE
        viewLifecycleOwner.lifecycleScope.launch {
            if (mainViewModel.loadSelectedTimetable() == null) {
                b.includedHeader.root.visibility = VISIBLE
            }
        }
        b.includedHeader.apply {
            subtitleView.setText(R.string.timetable_not_selected_message)
            titleView.setText(R.string.create_timetable)
            Glide.with(imageView)
                .load(R.drawable.ic_calendar_question_24dp)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        // Each new RecyclerView gets a new LinearLayoutManager, because a layout manager already
        // attached to one RecyclerView cannot be set on another.
        layoutManager = LinearLayoutManager(requireContext())
        b.recyclerView.apply {
            adapter = listAdapter
            setHasFixedSize(true)
            // The qualified name is needed because inside apply, layoutManager refers to the
            // RecyclerView's own property.
            layoutManager = this@CalendarFragment.layoutManager
            // The same listener object is added to each new RecyclerView; it reads the fragment's
            // current layoutManager and listAdapter.
            addOnScrollListener(scrollListener)
            addItemDecoration(StickyHeaderItemDecoration(this, this@CalendarFragment.listAdapter))
        }
        listAdapter.apply {
            normalColor = surfaceColor0
            secondaryColor = surfaceColor2
            lessonColor = surfaceColor1
            highlightColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorControlHighlight)
        }

        // The week pager starts at index 0 with no animation; later moves come from pageRequests.
        b.secondPager.apply {
            adapter = weeksPagerAdapter
            setCurrentItem(0, false)
        }

        b.boardPager.apply {
            adapter = boardPagerAdapter
            offscreenPageLimit = 3
            PagerHelper.setMargins(this, 20, 20, 0)
            PagerHelper.setup(this)
        }
        b.boardPagerDots.attachTo(b.boardPager)

        // Base paddings and margins are captured once, before any insets arrive, so applyInsets
        // can always add the insets to the layout values rather than to values it set earlier.
        val statusBarHeight = b.root.paddingTop
        val listPaddingBottom = b.recyclerView.paddingBottom

        val cardForegroundBottom =
            (b.selectionCard.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val cardForegroundLeft =
            (b.selectionCard.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val cardForegroundRight =
            (b.selectionCard.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        val pageIndicatorBottom =
            (b.boardPagerDots.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        val cardPaddingLeft = b.boardPager.paddingLeft
        val cardPaddingRight = b.boardPager.paddingRight
        val cardPaddingBottom = b.boardPager.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(b.root) { view, windowInsets ->
            applyInsets(
                top = statusBarHeight,
                bottom = listPaddingBottom,
                left = cardPaddingLeft,
                right = cardPaddingRight,
                paddingBottom = cardPaddingBottom,
                cardForegroundBottom = cardForegroundBottom,
                cardForegroundLeft = cardForegroundLeft,
                cardForegroundRight = cardForegroundRight,
                pageIndicatorBottom = pageIndicatorBottom,
                view,
                windowInsets
            )
        }

        // Observers start last because their callbacks use listAdapter, the layout manager and the
        // bound views set up above.
        observeViewModels()

        return b.root
    }

    /**
     * Reads binding with a null check, so it returns false for the container part if called before
     * inflation or after onDestroyView.
     */
    override fun shouldShowLandscapeOrNotLargeScreen(): Boolean =
        (binding?.fragmentContainer != null) || isMainActivityLandscape()

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes b throw from here on, while code using binding? turns into a
        // no-op.
        binding = null
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.action_settings -> {
                SettingsBottomSheetFragment().show(
                    childFragmentManager,
                    SettingsBottomSheetFragment::class.simpleName
                )
                true
            }

            R.id.action_assets -> {
                startActivity(Intent(activity, ImageMetadataActivity::class.java))
                true
            }

            // On the board, the pager jumps to its first page. Otherwise the list scroll is posted
            // so it runs after pending layout.
            R.id.action_scroll -> {
                if (selectedTab == ViewMode.BOARD) {
                    b.boardPager.setCurrentItem(0, false)
                } else {
                    b.recyclerView.post {
                        resetScrollToTop()
                    }
                }
                true
            }

            else -> false
        }
    }

    override fun onResume() {
        super.onResume()

        // Colors the status bar with surfaceColor0, which onCreateView has already set by the time
        // onResume runs.
        activity?.let { activity ->
            StatusBarColorizer.colorize(activity, true, surfaceColor0)
        }
    }

    /**
     * Created with the fragment and handed to every action sheet. Coroutines use the fragment's
     * lifecycleScope, so they are not cancelled when only the view is destroyed.
     */
    private val actionHandler: (RealmEvent, EventAction) -> Unit = { event, action ->
        when (action) {
            EventAction.DONE ->
                lifecycleScope.launch {
                    val done = agendaViewModel.toggleDone(event)
                    if (!done) {
                        Toast.makeText(
                            activity,
                            R.string.edit_error_toast,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            // Always opens the editor, even in two-pane layouts, using the same id and type number
            // as openEvent.
            EventAction.EDIT -> {
                val intent = Bundle()
                intent.putString("entity_id", event.id)
                when (event) {
                    is Homework -> intent.putInt("entity_type", 4)
                    is Exam -> intent.putInt("entity_type", 5)
                    is Reminder -> intent.putInt("entity_type", 6)
                }
                EditNavigator.open(this, intent)
            }

            EventAction.ARCHIVE -> {
                lifecycleScope.launch {
                    val archived = agendaViewModel.archive(event)
                    if (!archived) {
                        Toast.makeText(
                            activity,
                            R.string.edit_error_toast,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // Asks for confirmation before deleting; the dialog text is the event type's title,
            // and the result of delete is not checked.
            EventAction.DELETE ->
                DialogFactory.create(
                    requireContext(),
                    icon = R.drawable.ic_delete_24dp,
                    titleTextId = R.string.dialog_delete_title,
                    contentTextId = when (event) {
                        is Homework -> R.string.title_homework
                        is Exam -> R.string.title_exam
                        is Reminder -> R.string.title_reminder
                    },
                    positiveButtonTextId = R.string.delete,
                    onPositiveClickCallback = {
                        lifecycleScope.launch { agendaViewModel.delete(event) }
                    },
                    negativeButtonTextId = R.string.cancel,
                    cancelable = true
                ).show()

            EventAction.SHARE -> ShareHelper.share(listOf(event), requireContext())

            // The attachments sheet receives only the event id through its arguments.
            EventAction.ATTACHMENTS -> MetadataBottomSheetDialogFragment()
                .apply { arguments = bundleOf("event_id" to event.id) }
                .show(childFragmentManager, MetadataBottomSheetDialogFragment::class.simpleName)
        }
    }
}
