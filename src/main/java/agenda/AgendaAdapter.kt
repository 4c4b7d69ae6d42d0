/*
 * Turns agenda events and timetable lessons into one flat list of rows: date headers, an optional
 * overdue header, lesson rows, event cards and spacers. It also binds each row to a holder chosen
 * by its view type. Either submit method builds a fresh list, hands it to an AsyncListDiffer and
 * reports the row count; every later lookup reads the differ's current list. The adapter also
 * serves as the sticky-header callback. It finds the nearest header above a position and binds it
 * into a separate view, using the same binders as the in-list header rows. The color fields and
 * listeners are read at bind time, so they should be set before rows appear.
 */
package agenda

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.RealmEvent
import app.databinding.CardIncludeBinding
import databinding.EventCardBinding
import app.databinding.LinearDetailBinding
import databinding.OverdueHeaderBinding
import databinding.SpacerBinding
import databinding.SpacerSmallBinding
import app.databinding.TwoTextBinding
import app.databinding.ViewIncludeBinding
import decoration.StickyHeaderItemDecoration
import view.extensions.StringUtils
import view.extensions.setBackgroundTintColor
import formatting.DateFormats
import app.billing.AgendaSettingsState.FilterState
import app.billing.AgendaSettingsState.ViewMode
import app.livedata.ThemeUtils
import timetable.LessonWithOccurrenceIdAndDate
import java.text.MessageFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import androidx.compose.ui.graphics.Color as ComposeColor

/**
 * Adapter for the agenda list and provider of the pinned header that sits above it.
 */
class AgendaAdapter(
    private val context: Context
) : RecyclerView.Adapter<AgendaAdapter.BaseHolder>(), StickyHeaderItemDecoration.StickyHeaderCallback {

    /**
     * Plain ARGB colors read on every bind; the default 0 is fully transparent, so these stay
     * invisible until assigned.
     */
    var lessonColor: Int = 0
    var normalColor: Int = 0
    var secondaryColor: Int = 0
    var highlightColor: Int = 0
    /**
     * Each listener is optional; a null listener makes the matching tap do nothing.
     */
    var cardClickListener: ((RealmEvent) -> Unit)? = null
    var actionClickListener: ((RealmEvent) -> Unit)? = null
    var itemClickListener: ((RealmEvent) -> Unit)? = null
    /**
     * Receives the size of the list just built, before the differ has finished applying it.
     */
    var listUpdateListener: ((Int) -> Unit)? = null
    var headerClickListener: (() -> Unit)? = null

    /**
     * Diffs on a background thread, so positions always refer to currentList, which can lag behind
     * the most recent submission.
     */
    private val differ = AsyncListDiffer(this, ListItemDiffCallback())

    private val sameYearFormat = DateFormats.sameYear()
    private val otherYearFormat = DateFormats.otherYear()
    private val dayFormat = DateFormats.day()

    /**
     * Size of the last list built by a submit method, kept so the same number goes to
     * listUpdateListener.
     */
    private var submittedCount = 0
    /**
     * Type of the row most recently bound by bindHeader; onHeaderShown reads it.
     */
    private var lastViewType: ListItem.ItemType? = null

    private fun bindDateHeader(dateHeaderItem: DateHeaderItem, titleView: TextView, subtitleView: TextView) {
        val context = titleView.context
        val today = LocalDate.now()
        // The countdown appears only for future days that have events. Example: a date 5 days
        // ahead gives between(date, today) = -5, and abs makes it 5.
        if (dateHeaderItem.count > 0 && dateHeaderItem.date.isAfter(today)) {
            val daysBetween = abs(ChronoUnit.DAYS.between(dateHeaderItem.date, today))
            // Single quotes are doubled because MessageFormat treats a lone quote as the start of
            // quoted literal text.
            val pattern = context.getString(R.string.card_view_days).replace("'", "''")
            subtitleView.text = MessageFormat.format(pattern, daysBetween)
            subtitleView.setBackgroundTintColor(ThemeUtils.resolveThemeAttribute(context, R.attr.colorWarning))
            // Countdowns beyond 30 days are hidden. For example, 30 days ahead stays visible and
            // 31 days ahead is GONE.
            subtitleView.visibility = if ((daysBetween <= 30)) View.VISIBLE else View.GONE
        } else {
            subtitleView.visibility = View.GONE
        }
        val day = dayFormat.format(dateHeaderItem.date).let { StringUtils.capitalize(it) }
        val dateValue = if (today.year == dateHeaderItem.date.year)
            StringUtils.capitalize(sameYearFormat.format(dateHeaderItem.date))
        else
            StringUtils.capitalize(otherYearFormat.format(dateHeaderItem.date))
        // Days without events are dimmed. The count covers events only, so a day with lessons but
        // no events is still drawn at 0.48 alpha.
        titleView.alpha = if ((dateHeaderItem.count > 0)) 1f else 0.48f

        // LocalDate equality picks the label. For tomorrow the result is the tomorrow string, then
        // the weekday, then the formatted date, joined by " • ".
        titleView.text = when (dateHeaderItem.date) {
            today -> context.getString(R.string.today) + " • " + day + " • " + dateValue
            today.plusDays(1) -> context.getString(R.string.tomorrow) + " • " + day + " • " + dateValue
            else -> day + " • " + dateValue
        }
    }

    private fun bindCard(item: EventItem, binding: EventCardBinding) {
        val context = binding.root.context

        binding.title.apply {
            text = item.title
            // Both branches are needed because views are recycled: the strike-through flag must be
            // cleared for rows without a dateTime, or a previous item's flag would remain.
            paintFlags = if (item.dateTime != null) {
                paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

        val ev = item.event
        binding.note.apply {
            text = ev.note ?: ""
            visibility = if (ev.note.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        binding.importantIcon.visibility = if (item.isImportant) View.VISIBLE else View.GONE
        // The date line appears only on important items, but its text is set every time so
        // recycled views never show a stale date.
        binding.date.visibility = if (item.isImportant) View.VISIBLE else View.GONE
        binding.date.text = if (LocalDate.now().year == ev.date.year)
            StringUtils.capitalize(sameYearFormat.format(ev.date))
        else
            StringUtils.capitalize(otherYearFormat.format(ev.date))

        // Exams take their subject's color and fall back to colorOnSurface when there is no
        // subject. Other events use colorSecondary when dateTime is set and colorOnSurface
        // otherwise.
        val actionColor = when (ev) {
            is Exam -> ev.subject?.color ?: ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurface)
            else -> if (item.dateTime != null)
                ThemeUtils.resolveThemeAttribute(context, R.attr.colorSecondary)
            else ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurface)
        }

        binding.actionButton.apply {
            setColorFilter(actionColor)
            setImageResource(
                when (ev) {
                    is Exam -> R.drawable.ic_school
                    else -> if (item.dateTime != null) R.drawable.ic_done else R.drawable.ic_circle
                }
            )
        }
        binding.actionButton.setOnClickListener {
            itemClickListener?.invoke(ev)
        }

        binding.subjectNameView.apply {
            text = item.subjectName ?: ""
            visibility = if (item.subjectName != null) View.VISIBLE else View.GONE
        }

        binding.colorIcon.apply {
            setColorFilter(item.subjectId ?: Color.GRAY)
            visibility = if (item.subjectName != null) View.VISIBLE else View.GONE
        }

        // The reminder icon and count share one visibility, so both disappear together when the
        // list is null or empty.
        val remindersVisibility = if (ev.remindAtList.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.remindersIcon.visibility = remindersVisibility
        binding.remindersCount.apply {
            text = String.format(Locale.getDefault(), "%d", ev.remindAtList?.size ?: 0)
            visibility = remindersVisibility
        }

        val stepsVisibility = if (ev.steps.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.stepsIcon.visibility = stepsVisibility
        binding.stepsCount.apply {
            // Shows completed steps over total steps. For example, three steps with two
            // completedOn values give "2/3".
            text = String.format(
                Locale.getDefault(), "%d/%d",
                ev.steps?.count { it.completedOn != null } ?: 0,
                ev.steps?.size ?: 0
            )
            visibility = stepsVisibility
        }
    }

    /**
     * Fills the overdue header, whether it is a list row or the pinned copy.
     */
    private fun bindOverdueHeader(
        overdueHeader: OverdueListHeader,
        root: View,
        control: ImageView,
        titleView: TextView,
        subtitleView: TextView
    ) {
        val context = root.context
        val overdueColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorWarning)

        titleView.text = context.resources.getString(R.string.card_view_overdue)
        subtitleView.text = String.format(Locale.getDefault(), "%d", overdueHeader.count)
        subtitleView.setBackgroundTintColor(overdueColor)
        control.visibility = View.VISIBLE
        // The arrow points down (90°) when expanded. The adapter never changes expanded itself;
        // the row changes only when a new list arrives with a different
        // FilterState.overdueExpanded.
        control.rotation = if (overdueHeader.expanded) 90f else 0f
        control.setColorFilter(overdueColor)
        root.setOnClickListener { headerClickListener?.invoke() }
    }

    /**
     * Appends one day's rows in this order: header, then lessons wrapped in small spacers, then
     * events, then a large spacer. Example: 2 lessons and 1 event give header, small, lesson,
     * lesson, small, event, large, which is 7 rows.
     */
    private fun addDayItems(
        events: Map<LocalDate, List<RealmEvent>>,
        lessons: Map<LocalDate, List<LessonWithOccurrenceIdAndDate>>,
        data: MutableList<ListItem>,
        viewOptions: FilterState,
        subjectId: String?,
        date: LocalDate
    ) {
        val dayEvents = events[date]
        val dayLessons = lessons[date]
        // The header counts events only; lessons do not affect its alpha or its countdown.
        val dateHeaderItem = DateHeaderItem(date, dayEvents?.size ?: 0)
        data += dateHeaderItem
        if ((viewOptions.showLessons)) {
            // The lesson block opens with a small spacer row.
            if (!dayLessons.isNullOrEmpty()) {
                data += SpacerItem(isLarge = false)
                for ((index, lesson) in dayLessons.withIndex()) {
                    // The isSingle, isFirst and isLast flags drive LessonHolder's choice of
                    // rounded background for each position in the block.
                    val isSingle = dayLessons.size == 1
                    val isFirst = index == 0
                    val isLast = index == dayLessons.size - 1
                    val viewModel = LessonListItem(context, lesson, isSingle, isFirst, isLast)
                    data += viewModel
                }
                // The closing small spacer is added only when events follow the lessons.
                if (!dayEvents.isNullOrEmpty()) {
                    data += SpacerItem(isLarge = false)
                }
            }
        }
        // A date with no entry in events still receives its header and closing large spacer.
        if (dayEvents != null) {
            for (e in dayEvents) {
                val isHighlighted = e.id == subjectId
                data += EventItem(e, isHighlighted, false)
            }
        }
        data += SpacerItem(isLarge = true)
    }

    /**
     * Returns the date of the header that governs position. It returns null when that header is
     * the overdue header, or when the list is empty and getOrNull finds nothing.
     */
    fun getItemDate(position: Int): LocalDate? {
        val pos = getHeaderPosition(position)
        return differ.currentList.getOrNull(pos).let { item ->
            when (item) {
                is DateHeaderItem -> item.date
                else -> null
            }
        }
    }

    /**
     * Builds a flat list without date headers: lessons first, then one CardItem per event, all
     * sharing the same isOverdue flag. Example: 2 lessons and 3 events with showLessons give 2 + 1
     * + 3 = 6 rows.
     */
    fun submitEvents(
        viewOptions: FilterState,
        events: List<RealmEvent>,
        isOverdue: Boolean,
        lessons: List<LessonWithOccurrenceIdAndDate>? = null,
        subjectId: String? = null
    ) {
        val data: MutableList<ListItem> = mutableListOf()
        if ((viewOptions.showLessons)) {
            lessons?.let {
                for ((index, lesson) in lessons.withIndex()) {
                    val isSingle = lessons.size == 1
                    val isFirst = index == 0
                    val isLast = index == lessons.size - 1
                    val viewModel = LessonListItem(context, lesson, isSingle, isFirst, isLast)
                    data += viewModel
                }
            }
            // This depends only on events, so the small spacer row is still added when lessons
            // is null or empty.
            if (events.isNotEmpty()) {
                data += SpacerItem(isLarge = false)
            }
        }
        for (event in events) {
            // An item is highlighted when its id equals subjectId; with a null subjectId, nothing
            // is highlighted.
            data += CardItem(event, event.id == subjectId, isOverdue)
        }
        submittedCount = data.size
        differ.submitList(data)
        listUpdateListener?.invoke(submittedCount)
    }

    /**
     * Builds the dated agenda: an optional overdue block, then day sections from addDayItems.
     */
    fun submitEventsByDate(
        viewOptions: FilterState,
        eventsByDate: Map<LocalDate, List<RealmEvent>>,
        lessonsByDate: Map<LocalDate, List<LessonWithOccurrenceIdAndDate>>,
        overdue: List<RealmEvent>,
        subjectId: String?
    ) {
        val today = LocalDate.now()
        val data: MutableList<ListItem> = mutableListOf()
        // The overdue block exists only in UPCOMING mode. When collapsed it is just the header and
        // a large spacer; when expanded, every overdue event sits between them.
        if (overdue.isNotEmpty() && viewOptions.viewMode == ViewMode.UPCOMING) {
            data += OverdueListHeader(viewOptions.overdueExpanded, overdue.size)
            if (viewOptions.overdueExpanded) {
                for (event in overdue) data += EventItem(event, event.id == subjectId, true)
            }
            data += SpacerItem(isLarge = true)
        }
        when (viewOptions.viewMode) {
            ViewMode.LIST -> {
                // LIST mode visits only dates that have events, in ascending order. Lessons on
                // other dates are therefore never shown in this mode.
                for (date in eventsByDate.keys.sorted()) {
                    addDayItems(eventsByDate, lessonsByDate, data, viewOptions, subjectId, date)
                }
            }
            else -> {
                // Every other mode visits 366 consecutive days, today through today + 365, so each
                // day gets at least a header and a large spacer, at least 732 rows. Dates outside
                // this window are skipped.
                for (date in (0L..365L).map { today.plusDays(it) }) {
                    addDayItems(eventsByDate, lessonsByDate, data, viewOptions, subjectId, date)
                }
            }
        }
        submittedCount = data.size
        differ.submitList(data)
        listUpdateListener?.invoke(submittedCount)
    }

    /**
     * Each cast relies on onCreateViewHolder having built the holder from the same item's type.
     * Spacer holders match no branch and bind nothing.
     */
    private fun bindHolder(holder: BaseHolder, position: Int) {
        when (holder) {
            is EventHolder -> holder.bind(differ.currentList[position] as EventItem)
            is CardHolder -> holder.bind(differ.currentList[position] as CardItem)
            is LessonHolder -> holder.bind(differ.currentList[position] as LessonListItem)
            is DateHeaderHolder -> holder.bind(differ.currentList[position] as DateHeaderItem)
            is OverdueHeaderHolder -> holder.bind(differ.currentList[position] as OverdueListHeader)
        }
    }

    /**
     * Each known type value gets its own binding; ITEM and any unmatched value fall through to
     * EventHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        when {
            viewType == ListItem.ItemType.DATE_HEADER.value -> return DateHeaderHolder(
                TwoTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            viewType == ListItem.ItemType.OVERDUE_HEADER.value -> return OverdueHeaderHolder(
                OverdueHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            viewType == ListItem.ItemType.CARD.value -> return CardHolder(
                CardIncludeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            viewType == ListItem.ItemType.LESSON.value -> return LessonHolder(
                LinearDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            viewType == ListItem.ItemType.SPACER.value -> return SpacerHolder(
                SpacerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            viewType == ListItem.ItemType.SPACER_SMALL.value -> return SpacerSmallHolder(
                SpacerSmallBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else -> return EventHolder(
                ViewIncludeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the current list report ITEM instead of throwing.
        return if ((position >= 0 && position < differ.currentList.size)) {
            differ.currentList[position].type.value
        } else {
            ListItem.ItemType.ITEM.value
        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    /**
     * Invokes headerClickListener only when the header bound most recently was the overdue header.
     */
    override fun onHeaderShown() {
        if (lastViewType == ListItem.ItemType.OVERDUE_HEADER) {
            headerClickListener?.invoke()
        }
    }

    /**
     * Only date and overdue headers count. An out-of-range position yields null from getOrNull and
     * therefore false.
     */
    override fun isHeader(position: Int): Boolean {
        return when (differ.currentList.getOrNull(position)?.type) {
            ListItem.ItemType.DATE_HEADER -> true
            ListItem.ItemType.OVERDUE_HEADER -> true
            else -> false
        }
    }

    /**
     * Any position that is not the overdue header, including non-header rows, gets the date-header
     * layout.
     */
    override fun getHeaderLayoutId(position: Int): Int {
        return when(differ.currentList.getOrNull(position)?.type) {
            ListItem.ItemType.OVERDUE_HEADER -> R.layout.header_agenda_overdue
            else -> R.layout.item_agenda_date_header
        }
    }

    override fun bindHeader(view: View?, position: Int) {
        if (view == null)
            return
        // Reads currentList[position] directly, so position is expected to come from
        // getHeaderPosition.
        differ.currentList[position].apply {
            when (type) {
                ListItem.ItemType.DATE_HEADER -> {
                    if (this is DateHeaderItem) {
                        val titleView = view.findViewById<TextView>(R.id.title_view)
                        val subtitleView = view.findViewById<TextView>(R.id.subtitle_view)
                        bindDateHeader(this, titleView, subtitleView)
                    }
                }
                ListItem.ItemType.OVERDUE_HEADER -> {
                    if (this is OverdueListHeader) {
                        val control = view.findViewById<ImageView>(R.id.control)
                        val titleView = view.findViewById<TextView>(R.id.title_view)
                        val subtitleView = view.findViewById<TextView>(R.id.subtitle_view)
                        bindOverdueHeader(this, view, control, titleView, subtitleView)
                    }
                }
                else -> {}
            }
            // Recorded for every bound row, whatever its type, for onHeaderShown to read.
            lastViewType = type
        }
        // The pinned header always uses normalColor as its background.
        view.setBackgroundColor(normalColor)
    }

    // Walks back from the item to the closest header, falling back to the first position
    override fun getHeaderPosition(itemPosition: Int): Int {
        // Example: with headers at 0 and 5, item 7 checks 7, 6 and 5, then returns 5. If there is
        // no header at or before the item, the result is 0, even when row 0 is not a header.
        var pos = itemPosition
        while (true) {
            if (isHeader(pos))
                return pos
            else if (pos > 0)
                pos -= 1
            else
                return 0
        }
    }

    /**
     * Declared inner so the holders can read the adapter's colors, listeners and binders.
     */
    abstract inner class BaseHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Full-width event row; a completed item colors the whole root with highlightColor.
     */
    private open inner class EventHolder(private val binding: ViewIncludeBinding) : BaseHolder(binding.root) {
        fun bind(item: EventItem) {
            bindCard(item, binding.main)
            if (item.isCompleted) binding.root.setBackgroundColor(highlightColor)
            else binding.root.setBackgroundColor(normalColor)
            // Listeners are reassigned on every bind, so a recycled view always reports the item
            // it currently shows.
            binding.main.root.setOnClickListener { cardClickListener?.invoke(item.event) }
            binding.main.actionView.setOnClickListener { actionClickListener?.invoke(item.event) }
        }
    }

    /**
     * Card-style event row; completion tints the card's background instead of the root's.
     */
    private inner class CardHolder(private val binding: CardIncludeBinding) : BaseHolder(binding.root) {
        fun bind(item: EventItem) {
            bindCard(item, binding.main)
            if (item.isCompleted) binding.card.setCardBackgroundColor(highlightColor)
            else binding.card.setCardBackgroundColor(normalColor)
            binding.root.setOnClickListener { cardClickListener?.invoke(item.event) }
            binding.main.actionView.setOnClickListener { actionClickListener?.invoke(item.event) }
        }
    }

    private inner class LessonHolder(private val binding: LinearDetailBinding) : BaseHolder(binding.root) {
        fun bind(item: LessonListItem) {
            val overdueColor = ThemeUtils.resolveThemeAttribute(binding.root.context, R.attr.colorWarning)

            binding.subtitleView.text = item.title
            binding.subtitleView.setTextColor(overdueColor)
            binding.titleView.text = item.subtitle
            // The title text uses the warning color at half alpha.
            binding.titleView.setTextColor(ComposeColor(overdueColor).copy(alpha = .5f).toArgb())
            binding.imageView.setColorFilter(item.color)

            // isSingle is tested first because a lone lesson is also both first and last. A single
            // lesson shows separator and divider, the first shows only the separator, the last
            // only the divider, and middle rows show neither.
            when {
                item.isSingle -> {
                    binding.separatorView.visibility = View.VISIBLE
                    binding.dividerView.visibility = View.VISIBLE
                    binding.root.setBackgroundResource(R.drawable.bg_agenda_single)
                }
                item.isFirst -> {
                    binding.separatorView.visibility = View.VISIBLE
                    binding.dividerView.visibility = View.GONE
                    binding.root.setBackgroundResource(R.drawable.bg_agenda_first)
                }
                item.isLast -> {
                    binding.separatorView.visibility = View.GONE
                    binding.dividerView.visibility = View.VISIBLE
                    binding.root.setBackgroundResource(R.drawable.bg_agenda_last)
                }
                else -> {
                    binding.separatorView.visibility = View.GONE
                    binding.dividerView.visibility = View.GONE
                    binding.root.setBackgroundResource(R.drawable.bg_agenda_middle)
                }
            }

            // The background shape's tint is lessonColor at 50% alpha.
            val lessonBackgroundColor = ComposeColor(lessonColor).copy(alpha = .5f)
            binding.root.setBackgroundTintColor(lessonBackgroundColor.toArgb())
        }
    }

    /**
     * Uses the same binder as bindHeader, so the in-list row and its pinned copy show the same
     * text.
     */
    private inner class DateHeaderHolder(private val binding: TwoTextBinding) : BaseHolder(binding.root) {
        fun bind(item: DateHeaderItem) {
            bindDateHeader(item, binding.title, binding.count)
        }
    }

    /**
     * Spacers carry no data; their size comes only from the inflated layout.
     */
    private inner class SpacerHolder(binding: SpacerBinding) : BaseHolder(binding.root)

    private inner class SpacerSmallHolder(binding: SpacerSmallBinding) : BaseHolder(binding.root)

    /**
     * Tapping this row reaches headerClickListener through bindOverdueHeader, just as tapping the
     * pinned copy does.
     */
    private inner class OverdueHeaderHolder(private val binding: OverdueHeaderBinding) : BaseHolder(binding.root) {
        fun bind(item: OverdueListHeader) {
            bindOverdueHeader(item, binding.root, binding.control, binding.title, binding.count)
        }
    }
}
