/*
 * Shows one agenda page: either the overdue events or the events and lessons of a single upcoming
 * date, chosen by the "position" argument. The list adapter is built once in onCreate with click
 * handlers that post to the shared activity-scoped view models. onCreateView then themes the
 * adapter, wires the empty-state header and the scroll shadow, and hands the binding to
 * observeUiState. observeUiState merges six LiveData sources into a ScheduleUiState and, on each
 * emission, rebuilds the date list to map the page position to a date before submitting that
 * date's items.
 */
package agenda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsViewModelFactory
import app.billing.EventViewModelFactory2
import app.billing.PlannerEventsViewModel
import app.databinding.FragmentScheduleBinding
import app.datetime.DateTimeFormatters
import app.livedata.ThemeUtils
import app.livedata.combine6
import app.livedata.debounce
import com.bumptech.glide.Glide
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import kotlinx.coroutines.launch
import view.extensions.BillingEvent
import view.extensions.NightModeUtils
import view.extensions.capitalizeFirst as capitalizeFirstCharacter

class ScheduleFragment : Fragment() {

    /**
     * Created in onCreate rather than onCreateView, so it outlives view recreation; onCreateView
     * depends on it already existing when it sets the colors.
     */
    private lateinit var listAdapter: AgendaAdapter

    /**
     * Activity-scoped, so every page in the pager shares this instance and its LiveData.
     */
    private val calendarViewModel: AgendaSettingsState by activityViewModels {
        AgendaSettingsViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).eventRepository
        )
    }

    private val eventsViewModel: PlannerEventsViewModel by activityViewModels {
        EventViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository
        )
    }
    
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listAdapter = AgendaAdapter(requireContext()).apply {
            // Card and action taps are not handled here: they are posted to LiveData on the shared
            // settings view model for another observer to act on.
            cardClickListener = { event ->
                calendarViewModel.openEventLive.setValue(BillingEvent(event))
            }
            actionClickListener = { event ->
                calendarViewModel.eventSheetLive.setValue(BillingEvent(event))
            }
            itemClickListener = { event ->
                lifecycleScope.launch {
                    calendarViewModel.toggleDone(event)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentScheduleBinding.inflate(inflater, container, false)
        val context = binding.root.context
        val inTabletUi = arguments?.getBoolean("isInTabletUi") ?: false
        
        listAdapter.highlightColor = ThemeUtils.resolveThemeAttribute(context, R.attr.highlightColor)
        // In tablet night mode the two surface shades swap: normal items get SURFACE_1 and lessons
        // SURFACE_0; in every other case normal items get SURFACE_0 and lessons SURFACE_1.
        listAdapter.normalColor = (
            if (inTabletUi) {
                if (NightModeUtils.isNightMode(context)) {
                    SurfaceColors.SURFACE_1.getColor(context)
                } else {
                    SurfaceColors.SURFACE_0.getColor(context)
                }
            } else {
                SurfaceColors.SURFACE_0.getColor(context)
            }
        )
        listAdapter.lessonColor = (
            if (inTabletUi) {
                if (NightModeUtils.isNightMode(context)) {
                    SurfaceColors.SURFACE_0.getColor(context)
                } else {
                    SurfaceColors.SURFACE_1.getColor(context)
                }
            } else {
                SurfaceColors.SURFACE_1.getColor(context)
            }
        )
        // The empty-state header is visible only while the adapter reports zero items.
        listAdapter.listUpdateListener = { itemCount ->
            binding.header.root.visibility = if (itemCount > 0) View.GONE else View.VISIBLE
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Any vertical offset above 0 means the list has left the top, so the shadow
                    // shows.
                    val offsetY = recyclerView.computeVerticalScrollOffset()
                    binding.shadow.visibility = if (offsetY > 0) View.VISIBLE else View.GONE
                }
            })
        }
        // Both start hidden; the scroll listener and listUpdateListener toggle them later.
        binding.shadow.visibility = View.GONE
        binding.header.apply {
            root.visibility = View.GONE
            subtitleView.setText(R.string.empty_list_subtitle_today)
            titleView.setText(R.string.empty_list_title_today)
            Glide.with(imageView)
                .load(R.drawable.empty_display_today)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
        
        observeUiState(binding)
        
        return binding.root
    }
    
    private fun observeUiState(binding: FragmentScheduleBinding) {
        val context = binding.root.context
        // Defaults to 0 without arguments, which is the overdue page if overdue events exist,
        // otherwise the first date.
        val position = arguments?.getInt("position") ?: 0
        val inTabletUi = arguments?.getBoolean("isInTabletUi") ?: false

        // Combine all sources into one debounced UI state
        combine6(
            calendarViewModel.filterStateLive,
            calendarViewModel.overdueLive,
            calendarViewModel.eventsByDateLive,
            calendarViewModel.lessonsByDateLive,
            calendarViewModel.currentDate,
            eventsViewModel.selectedEvent
        ) { viewOptions, overdueEvents, eventsList, lessonsList, date, selectedEvent ->
            ScheduleUiState(
                viewOptions ?: AgendaSettingsState.FilterState(),
                eventsList,
                lessonsList,
                overdueEvents,
                date ?: LocalDate.now(),
                selectedEvent
            )
        }.debounce(50).observe(viewLifecycleOwner) { data ->
            val hasOverdueEvents = !data.overdue.isNullOrEmpty()
            // Page 0 is reserved for overdue events when any exist, so date pages shift by one:
            // with overdue events position 2 maps to date index 1, without them to index 2.
            val dateListPosition = position - (if (hasOverdueEvents) 1 else 0)
            val showOverdueEvents = hasOverdueEvents && position <= 0
            // The selected event id reaches the adapter only in tablet UI; on phones no item is
            // marked as selected.
            val selectedId = if (inTabletUi) data.selectedEvent?.id else null

            if (showOverdueEvents) {
                binding.pageTitle.setText(R.string.overdue_events_subtitle)

                listAdapter.submitEvents(
                    viewOptions = data.viewOptions,
                    events = data.overdue ?: emptyList(),
                    isOverdue = true,
                    subjectId = selectedId
                )
            } else {
                // Event dates plus today and tomorrow, with earlier dates dropped, sorted, then
                // cut to at most the first 14. Example: events yesterday and five days ahead give
                // [today, tomorrow, today+5]. The result is null when eventsByDate is null.
                val dates = data.eventsByDate?.keys
                    ?.toMutableSet()
                    ?.apply {
                        // Always include today and tomorrow
                        for (i in 0L..1L) add(LocalDate.now().plusDays(i))
                    }
                    ?.filter { it >= data.today }
                    ?.sorted()
                    ?.toList()
                    ?.let { makeWindow(it, 0, 14) }

                // getOrNull gives null for a position past the window; the title then becomes
                // empty and an empty event list is submitted.
                val date = dates?.getOrNull(dateListPosition)

                // Text inside of header
                val dayOfMonth = date?.let {
                    DateTimeFormatters.dayOfMonth().format(it).capitalizeFirstCharacter()
                } ?: ""
                // Despite its name this holds month text: the month alone when the date is in the
                // current year, month with year otherwise.
                val year = date?.year?.let { year ->
                    if (year == data.today.year) {
                        DateTimeFormatters.MMMM().format(date).capitalizeFirstCharacter()
                    } else {
                        DateTimeFormatters.MMMMyyyy().format(date).capitalizeFirstCharacter()
                    }
                } ?: ""
                val isToday = date == data.today
                // Example for today: "<month> • <day> • <today string>"; other dates drop the last
                // part.
                val subtitle = date?.let {
                    if (isToday) {
                        "$year • $dayOfMonth • ${context.getString(R.string.today)}"
                    } else {
                        "$year • $dayOfMonth"
                    }
                } ?: ""
                binding.pageTitle.text = subtitle

                // Lessons are passed only for date pages; the overdue branch omits them.
                listAdapter.submitEvents(
                    viewOptions = data.viewOptions,
                    events = data.eventsByDate?.get(date) ?: emptyList(),
                    isOverdue = false,
                    lessons = data.lessonsByDate?.get(date),
                    subjectId = selectedId
                )

            }
        }
    }
}
