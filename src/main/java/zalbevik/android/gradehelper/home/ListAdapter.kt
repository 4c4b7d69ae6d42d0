/*
 * Written from its callers (TimetableFragment and the two inner layout managers that were kept):
 * the home list. load() turns a planner's events, lessons, timetable and holidays into
 * OverviewBuilder's rows and shows them; agenda and schedule rows hold a non-scrolling inner list.
 */
package zalbevik.android.gradehelper.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemAgendaBinding
import app.databinding.LessonItemBinding
import app.navigation.NavigationIdentifier
import com.github.mikephil.charting.charts.LineChart
import preferences.AppPreferences
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date

/**
 * The home list keeps its current rows in items and replaces them only through show, which diffs
 * old against new. load stores a closure over its inputs before showing them, and
 * setCompletedCount replays that closure once per new minute. Click handling is handed to the
 * owner through the setter callbacks, which the view holders call; nested schedule and agenda
 * holders read their own lists, which their bind methods set.
 */
class ListAdapter(
    private val activity: Activity,
    @Suppress("unused") private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the rows on screen, read by every adapter method; they are replaced together with
     * the matching diff dispatch.
     */
    private var items: List<OverviewBuilder.OverviewItem> = emptyList()

    /**
     * Every listener starts as a no-op, so a click before its setter has been called does nothing.
     */
    private var onEventClick: (RealmEvent) -> Unit = {}
    private var onEventComplete: (String) -> Unit = {}
    private var onLessonClick: (LessonWithOccurrenceIdAndDate) -> Unit = {}
    private var onNavigationClick: (NavigationIdentifier) -> Unit = {}
    private var onFabToggle: () -> Unit = {}
    private var onAddClick: () -> Unit = {}
    /**
     * The premium card's dismiss button calls this after it writes the dismissed flag.
     */
    private var onItemAddClick: () -> Unit = {}
    /**
     * While this is null, rows keep the background their layout gives them.
     */
    private var surfaceColor: Int? = null

    /** The last load's input, rebuilt when the minute changes (lessons in progress move on). */
    private var lastLoad: (() -> List<OverviewBuilder.OverviewItem>)? = null
    /**
     * Any time at or after the epoch divides to a minute of 0 or more, so the first call to
     * setCompletedCount never matches -1.
     */
    private var lastMinute: Long = -1

    fun setOnEventClick(listener: (RealmEvent) -> Unit) { onEventClick = listener }
    fun setOnEventComplete(listener: (String) -> Unit) { onEventComplete = listener }
    fun setOnLessonClick(listener: (LessonWithOccurrenceIdAndDate) -> Unit) { onLessonClick = listener }
    fun setOnNavigationClick(listener: (NavigationIdentifier) -> Unit) { onNavigationClick = listener }
    fun setOnFabToggle(listener: () -> Unit) { onFabToggle = listener }
    fun setOnAddClick(listener: () -> Unit) { onAddClick = listener }
    fun setOnItemAddClick(listener: () -> Unit) { onItemAddClick = listener }

    fun setSurfaceColor(color: Int) {
        surfaceColor = color
        // Every row is rebound so that each one picks up the new colour in onBindViewHolder.
        notifyDataSetChanged()
    }

    /** Takes the current time in milliseconds; on a new minute the rows are built again. */
    fun setCompletedCount(timeMillis: Long) {
        // Integer division gives whole minutes. For example, 125000 ms and 130000 ms both give
        // minute 2, so the second call returns without rebuilding.
        val minute = timeMillis / 60_000
        if (minute == lastMinute) return
        lastMinute = minute
        // Before the first load there is no closure, so nothing happens.
        lastLoad?.let { show(it()) }
    }

    fun load(
        events: List<RealmEvent>,
        lessons: List<Lesson>,
        timetable: Timetable?,
        holidays: List<Holiday>,
        isPremium: Boolean,
        isPremiumFeatureAllowed: Boolean = true
    ) {
        // The closure captures this call's lists and flags, so a later rebuild from
        // setCompletedCount uses the same inputs and only the build runs again.
        val build = {
            OverviewBuilder.buildOverviewItems(
                activity, events, lessons, timetable, holidays, isPremium, isPremiumFeatureAllowed
            )
        }
        // The closure is stored before the first show, so a minute change from then on rebuilds
        // this load and not an older one.
        lastLoad = build
        show(build())
    }

    private fun show(newItems: List<OverviewBuilder.OverviewItem>) {
        val old = items
        // isSameItem decides which rows are moves or updates of the same entry, and
        // areContentsTheSame decides which of those need rebinding; together they keep unchanged
        // rows from being redrawn.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(o: Int, n: Int) = old[o].isSameItem(newItems[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o].areContentsTheSame(newItems[n])
        })
        // items must be swapped before the dispatch, because the notifications make RecyclerView
        // read getItemCount and items, which must already reflect the new list.
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    /**
     * The item's view type picks the holder in onCreateViewHolder, so the numbers here must match
     * that mapping.
     */
    override fun getItemViewType(position: Int) = items[position].getViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types 4 and 8 share the lesson holder. Any number not listed, not only 0 and 6, gets the
        // spacer layout.
        return when (viewType) {
            1 -> ScheduleViewHolder(inflater.inflate(R.layout.home_section, parent, false))
            2 -> AgendaViewHolder(inflater.inflate(R.layout.home_section, parent, false))
            3 -> TitleViewHolder(inflater.inflate(R.layout.home_title, parent, false))
            4, 8 -> LessonViewHolder(LessonItemBinding.inflate(inflater, parent, false))
            5 -> ChartViewHolder(inflater.inflate(R.layout.home_chart, parent, false))
            7 -> ImageViewHolder(inflater.inflate(R.layout.home_image, parent, false))
            9 -> PremiumViewHolder(inflater.inflate(R.layout.home_premium, parent, false))
            // 0 (padding) and 6 (spacer)
            else -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.spacer, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        surfaceColor?.let { holder.itemView.setBackgroundColor(it) }
        // Each cast relies on the item's view type having created the matching holder. Rows of
        // other types, such as the premium card whose buttons are wired in its init, need no
        // binding per position.
        when (val item = items[position]) {
            is OverviewBuilder.ScheduleItem -> (holder as ScheduleViewHolder).bind(item)
            is OverviewBuilder.AgendaItem -> (holder as AgendaViewHolder).bind(item)
            is OverviewBuilder.TitleItem -> (holder as TitleViewHolder).bind(item)
            is OverviewBuilder.LessonItem -> (holder as LessonViewHolder).bind(item.lesson, item.subtitle)
            is OverviewBuilder.DatedLessonItem -> (holder as LessonViewHolder).bind(
                item.lesson,
                LessonTimeFormatter.formatLesson(activity, item.lesson, item.timeFormat, MyApplication.getLocale(activity))
            )
            is OverviewBuilder.ChartItem -> (holder as ChartViewHolder).bind(item)
            is OverviewBuilder.ImageItem -> (holder as ImageViewHolder).bind(item)
            else -> Unit
        }
    }

    private inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.home_title)
        private val subtitle: TextView = view.findViewById(R.id.home_subtitle)

        fun bind(item: OverviewBuilder.TitleItem) {
            title.text = item.titleText
            subtitle.text = item.subtitleText
        }
    }

    private inner class LessonViewHolder(private val binding: LessonItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(lesson: LessonWithOccurrenceIdAndDate, time: String) {
            // The subject's name is shown when there is one; otherwise the lesson's own title is
            // used.
            binding.textTitle.text = lesson.lesson.subject?.name ?: lesson.lesson.title
            binding.textTime.text = time
            val room = lesson.lesson.room
            // A null or blank room hides the whole location row instead of showing an empty label.
            binding.layoutLocation.visibility = if (room.isNullOrBlank()) View.GONE else View.VISIBLE
            binding.textLocation.text = room
            // The listener is set again on every bind, so a reused holder reports the lesson it
            // shows now.
            binding.root.setOnClickListener { onLessonClick(lesson) }
        }
    }

    private inner class ChartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val total: TextView = view.findViewById(R.id.home_chart_total)
        private val chart: LineChart = view.findViewById(R.id.home_chart)

        fun bind(item: OverviewBuilder.ChartItem) {
            total.text = activity.getString(R.string.home_events_week, item.total)
            // The chart is styled against the current date on every bind, then filled with the
            // item's data set.
            ChartHelper.styleChart(activity, chart, Date())
            ChartHelper.setChartData(activity, chart, item.dataSet)
        }
    }

    private inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: OverviewBuilder.ImageItem) {
            (itemView as ImageView).setImageResource(item.resId)
        }
    }

    private inner class PremiumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<View>(R.id.home_premium_open).setOnClickListener {
                onNavigationClick(NavigationIdentifier.ADS)
            }
            // Dismissed for good: the builder reads this flag, and the list is loaded again.
            view.findViewById<View>(R.id.home_premium_dismiss).setOnClickListener {
                // edit writes the flag before the callback runs, so the rebuilt list already reads
                // the card as dismissed.
                AppPreferences.getPreferences(activity).edit {
                    putBoolean("pref_overview_premium_dismissed", true)
                }
                onItemAddClick()
            }
        }
    }

    /** A day's remaining lessons in a list that does not scroll by itself. */
    private inner class ScheduleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.home_section_title)
        private val empty: View = view.findViewById(R.id.home_section_empty)
        private val list: RecyclerView = view.findViewById(R.id.home_section_list)
        /**
         * The inner adapter reads these two fields at bind time, and bind replaces them before
         * notifying it.
         */
        private var lessons: List<LessonWithOccurrenceIdAndDate> = emptyList()
        private var timeFormat = Timetable.Granularity.getDefault()

        init {
            // The section lives inside the outer list, so the outer list does the scrolling.
            list.layoutManager = NonScrollingLinearLayoutManager(activity)
            list.adapter = LessonRowsAdapter()
            // The schedule's add button calls onAddClick, while the agenda section's calls
            // onFabToggle.
            view.findViewById<View>(R.id.home_section_add).setOnClickListener { onAddClick() }
        }

        private inner class LessonRowsAdapter : RecyclerView.Adapter<LessonViewHolder>() {
            override fun getItemCount() = lessons.size
            /**
             * The inner rows reuse the outer lesson holder, so their clicks also go to
             * onLessonClick.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                LessonViewHolder(LessonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
                val lesson = lessons[position]
                holder.bind(
                    lesson,
                    LessonTimeFormatter.formatLesson(activity, lesson, timeFormat, MyApplication.getLocale(activity))
                )
            }
        }

        fun bind(item: OverviewBuilder.ScheduleItem) {
            title.text = item.title
            lessons = item.lessons
            timeFormat = item.timeFormat
            empty.visibility = if (lessons.isEmpty()) View.VISIBLE else View.GONE
            // The whole list is swapped without a diff, so every inner row is rebound.
            list.adapter?.notifyDataSetChanged()
        }
    }

    /** A day's events, each with its done button, in a list that does not scroll by itself. */
    private inner class AgendaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.home_section_title)
        private val empty: View = view.findViewById(R.id.home_section_empty)
        private val list: RecyclerView = view.findViewById(R.id.home_section_list)
        private var events: List<RealmEvent> = emptyList()

        init {
            list.layoutManager = NonScrollingLinearLayoutManager(activity)
            list.adapter = EventRowsAdapter()
            view.findViewById<View>(R.id.home_section_add).setOnClickListener { onFabToggle() }
        }

        private inner class EventRowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = events.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val binding = ItemAgendaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // The binding is kept in the row's tag, because this anonymous holder has no field
                // for it; onBindViewHolder reads it back.
                return object : RecyclerView.ViewHolder(binding.root) {}.also { it.itemView.tag = binding }
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val event = events[position]
                // The cast holds only because onCreateViewHolder set the tag.
                val binding = holder.itemView.tag as ItemAgendaBinding
                binding.titleView.text = event.title
                // The date is formatted in the medium style of the app's locale each time the row
                // is bound.
                binding.subtitleView.text = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                    .withLocale(MyApplication.getLocale(activity)).format(event.date)
                binding.icon.setImageResource(
                    if (event.isCompleted == true) R.drawable.ic_check_circle_24dp
                    else R.drawable.ic_radio_button_unchecked_black_24dp
                )
                binding.checkContainer.contentDescription = activity.getString(R.string.home_mark_done)
                // Only the event's id is passed, and the owner decides what marking it done means.
                binding.checkContainer.setOnClickListener { onEventComplete(event.id) }
                binding.root.setOnClickListener { onEventClick(event) }
            }
        }

        fun bind(item: OverviewBuilder.AgendaItem) {
            title.text = item.title
            events = item.events
            // The empty placeholder shows exactly when there are no events, and the list is
            // rebound either way.
            empty.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
            list.adapter?.notifyDataSetChanged()
        }
    }
}
