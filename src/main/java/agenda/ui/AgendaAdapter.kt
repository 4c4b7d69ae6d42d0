/*
 * Shows one day's agenda in a RecyclerView as a flat list of three row kinds: section headers,
 * events and lessons. updateAgenda builds AgendaItem rows in a fixed order: a header and the
 * events, then a header and the lessons. It hands these rows to an AsyncListDiffer and reports the
 * row count. onCreateViewHolder picks a holder from the row's viewType, and bindItem passes each
 * row's payload to that holder's bind. Each row holder reads the next row's type through
 * getItemViewType to decide its separator, and taps go to the public listener properties, which do
 * nothing while null.
 */
package agenda.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.GuidelineRowBinding
import app.databinding.ItemAgendaBinding
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

class AgendaAdapter(private val context: Context) :
    RecyclerView.Adapter<AgendaAdapter.AgendaBaseViewHolder?>() {

    /* -- Callbacks -- */
    var eventDetailsListener: ((RealmEvent) -> Unit)? = null
    /**
     * Receives the tapped lesson row's data; taps on rows whose lesson is null are dropped before
     * this is reached.
     */
    var lessonListener: ((LessonWithOccurrenceIdAndDate) -> Unit)? = null
    /**
     * Called when the check area of an event row is tapped; the event is passed as is, so any
     * change to its state is up to the listener.
     */
    var eventCheckListener: ((RealmEvent) -> Unit)? = null
    /**
     * Receives the total row count after each updateAgenda, headers included; for example, 2
     * events and 3 lessons give 7.
     */
    var countListener: ((Int) -> Unit)? = null

    /**
     * Holds the displayed list; getItemCount, getItemViewType and binding all read
     * differ.currentList, which changes only after submitList has finished diffing in the
     * background.
     */
    private val differ = AsyncListDiffer(this, AgendaDiffCallback())
    /**
     * Shared by the date formatter, the lesson time formatting and the header count text.
     */
    private val locale: Locale = MyApplication.getLocale(context)
    private val dateFormatter = DateTimeFormatter
        .ofLocalizedDate(FormatStyle.SHORT)
        .withLocale(locale)

    /**
     * Unknown view types, including VIEW_TYPE_ADD_EVENT, fall through to the event holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgendaBaseViewHolder {
        return when (viewType) {
            VIEW_TYPE_LESSON -> {
                AgendaLessonViewHolder(
                    ItemAgendaBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            VIEW_TYPE_HEADER -> {
                AgendaHeaderViewHolder(
                    GuidelineRowBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            // VIEW_TYPE_EVENT and fallback
            else -> {
                AgendaEventViewHolder(
                    ItemAgendaBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * The holder's class was chosen from this row's viewType in onCreateViewHolder, so it decides
     * which of the item's fields is read; the item's other fields are null.
     */
    private fun bindItem(target: AgendaBaseViewHolder, position: Int) {
        val item = differ.currentList[position]
        when (target) {
            is AgendaEventViewHolder -> target.bind(item.event?.first, item.event?.second)
            is AgendaLessonViewHolder -> target.bind(item.lesson)
            is AgendaHeaderViewHolder -> target.bind(item.header)
        }
    }

    override fun onBindViewHolder(holder: AgendaBaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Positions past the end, asked for by row holders checking the row below them, report 3
     * (VIEW_TYPE_ADD_EVENT), so the last row hides its separator; with 5 rows, the row at 4 asks
     * for 5 and gets 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position in 0..<differ.currentList.size -> differ.currentList[position].viewType
            else -> 3
        }
    }

    /**
     * Rebuilds the whole list on each call; the header counts and date are copied into the header
     * rows, so any later change needs another call.
     */
    fun updateAgenda(
        events: List<RealmEvent>,
        lessons: List<LessonWithOccurrenceIdAndDate>, date: LocalDate
    ) {
        val items = mutableListOf<AgendaItem>()

        // -- Events --
        if (events.isNotEmpty()) {
            // The event section gets a header only when there is at least one event; with none,
            // the lessons header becomes position 0 and takes the date and icon.
            val headerString = context.getString(R.string.label_section_todo)
            items.add(AgendaItem(headerString, events.size, date))
        }
        for (event in events) {
            // Only Homework and Exam carry a subject into the row; any other event is paired with
            // null, so its row falls back to default labels.
            val item = when (event) {
                is Homework -> AgendaItem(event, event.subject)
                is Exam -> AgendaItem(event, event.subject)
                else -> AgendaItem(event, null)
            }
            items.add(item)
        }

        // -- Lessons --
        if (lessons.isNotEmpty()) {
            val headerString = context.getString(R.string.label_section_events)
            items.add(AgendaItem(headerString, lessons.size, date))
        }
        for (lesson in lessons) {
            items.add(AgendaItem(lesson))
        }

        differ.submitList(items)
        // The reported count includes up to two header rows, so it is not simply events plus
        // lessons.
        countListener?.invoke(items.size)
    }

    /**
     * One agenda row: each constructor sets exactly one of event, lesson or header, and viewType
     * records which one.
     */
    private class AgendaItem {
        val event: Pair<RealmEvent, Subject?>?
        val lesson: LessonWithOccurrenceIdAndDate?
        val header: Triple<String, Int, LocalDate>?
        val viewType: Int

        constructor(event: RealmEvent, subject: Subject?) {
            this.event = Pair(event, subject)
            lesson = null
            header = null
            viewType = VIEW_TYPE_EVENT
        }

        constructor(lesson: LessonWithOccurrenceIdAndDate) {
            event = null
            this.lesson = lesson
            header = null
            viewType = VIEW_TYPE_LESSON
        }

        constructor(headerString: String, count: Int, date: LocalDate) {
            event = null
            lesson = null
            header = Triple(headerString, count, date)
            viewType = VIEW_TYPE_HEADER
        }
    }

    /**
     * Header rows match when text, count and date all match; other rows are compared by the
     * event's id.
     */
    private class AgendaDiffCallback : DiffUtil.ItemCallback<AgendaItem>() {
        override fun areItemsTheSame(oldItem: AgendaItem, newItem: AgendaItem): Boolean {
            return false
        }

        override fun areContentsTheSame(oldItem: AgendaItem, newItem: AgendaItem): Boolean {
            // Rows of different kinds never compare equal, whatever their ids.
            if (oldItem.viewType != newItem.viewType)
                return false
            return if (oldItem.viewType == VIEW_TYPE_HEADER) {
                oldItem.header?.first == newItem.header?.first
                        && oldItem.header?.second == newItem.header?.second
                        && oldItem.header?.third == newItem.header?.third
            } else {
                oldItem.event?.first?.id == newItem.event?.first?.id
            }
        }
    }

    /**
     * Common base type so one adapter can hold all three row holders.
     */
    abstract class AgendaBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class AgendaLessonViewHolder(private val binding: ItemAgendaBinding) :
        AgendaBaseViewHolder(binding.root) {

        /**
         * The title prefers the subject name, then the lesson's own title, then empty text; the
         * icon colour follows the same order, with dark grey last.
         */
        fun bind(item: LessonWithOccurrenceIdAndDate?) {
            val lesson = item?.lesson
            val subject = lesson?.subject

            // Title
            val title: String = subject?.name ?: lesson?.title.orEmpty()
            binding.titleView.text = title

            // Subtitle
            var time = ""
            // Time text is built only when the timetable type is known; otherwise the subtitle is
            // set to empty text, so a recycled view does not keep its old text.
            if (item?.getTimetableType() != null) {
                time = LessonTimeFormatter.formatTimeRange(
                    context,
                    item.getStartMinutes(),
                    item.getEndMinutes(),
                    item.getStartPeriod(),
                    item.getEndPeriod(),
                    item.getTimetableType(),
                    locale
                ).orEmpty()
            }
            binding.subtitleView.text = time

            // Icon
            val color = subject?.color ?: lesson?.color ?: Color.DKGRAY
            binding.icon.setImageResource(R.drawable.ic_adjust_24dp)
            binding.icon.setColorFilter(color)

            // Separator
            binding.checkContainer.visibility = View.GONE
            // The separator is hidden when the next row is a header or lies past the end of the
            // list, so no section ends with a line.
            val nextItemViewType = getItemViewType(bindingAdapterPosition + 1)
            binding.separator.visibility =
                if (nextItemViewType == VIEW_TYPE_HEADER || nextItemViewType == VIEW_TYPE_ADD_EVENT) View.GONE
                else View.VISIBLE

            // Click listener
            itemView.setOnClickListener { onLessonClick(item, this@AgendaAdapter, it) }
        }

        /**
         * A row whose lesson is null ignores taps.
         */
        fun onLessonClick(lesson: LessonWithOccurrenceIdAndDate?, adapter: AgendaAdapter, view: View?) {
            lesson?.let { adapter.lessonListener?.invoke(it) }
        }
    }

    private inner class AgendaEventViewHolder(private val binding: ItemAgendaBinding) :
        AgendaBaseViewHolder(binding.root) {

        /**
         * Each branch sets the text, icon and check area for one kind of event; the lines after
         * the branches then set bit 16, the separator and the row click for every kind.
         */
        fun bind(event: RealmEvent?, subject: Subject?) {
            val doneDrawable = R.drawable.ic_check_circle_24dp
            val notDoneDrawable = R.drawable.ic_check_circle_outline_24dp

            // Exam and Reminder icons get this padding; Homework sets it back to 0 because a
            // recycled view may still carry it.
            val paddingInPx = context.resources.getDimensionPixelSize(R.dimen.half_standard_margin)
            val adapter = this@AgendaAdapter
            val clickListener = View.OnClickListener { onCheckClick(event, adapter, it) }

            var iconColor = Color.DKGRAY
            // Each branch below keeps 16 or clears it to 0. The result sets or clears only that bit
            // in the title's paintFlags value.
            var taskPaintFlags = 16

            if (event is Homework) {
                iconColor = if (subject != null) subject.color else iconColor
                // Homework keeps bit 16 only once completedOn is set.
                if (event.completedOn == null) taskPaintFlags = 0
                binding.titleView.text = event.title
                binding.subtitleView.text = subject?.name ?: context.getString(R.string.label_no_subject)
                binding.icon.setPadding(0, 0, 0, 0)
                binding.icon.setColorFilter(iconColor)
                binding.icon.setImageResource(if (event.completedOn != null) doneDrawable else notDoneDrawable)
                binding.checkContainer.visibility = View.VISIBLE
                binding.checkContainer.setOnClickListener(clickListener)
            } else if (event is Exam) {
                taskPaintFlags = 0
                binding.titleView.text = event.title
                binding.subtitleView.text = subject?.name ?: context.getString(R.string.label_exam)
                binding.icon.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)
                iconColor = if (subject != null) subject.color else iconColor
                binding.icon.setColorFilter(iconColor)
                binding.icon.setImageResource(R.drawable.ic_adjust_24dp)
                binding.checkContainer.visibility = View.VISIBLE
                binding.checkContainer.setOnClickListener(clickListener)
            } else if (event is Reminder) {
                // A Reminder keeps bit 16 while remindAtList is non-null.
                if (event.remindAtList == null) taskPaintFlags = 0
                binding.titleView.text = event.title
                binding.subtitleView.setText(R.string.label_reminder)
                binding.icon.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)
                binding.icon.setColorFilter(event.color)
                binding.icon.setImageResource(R.drawable.ic_adjust_24dp)
                binding.checkContainer.visibility = View.VISIBLE
                binding.checkContainer.setOnClickListener(clickListener)
            } else {
                taskPaintFlags = 0
                binding.titleView.text = ""
                binding.subtitleView.text = ""
                binding.icon.setColorFilter(iconColor)
            }
            // Clears bit 16 from the current flags and ORs in the chosen value, so other flags
            // stay as they are; for example, flags 0x41 with taskPaintFlags 16 become 0x51.
            binding.titleView.paintFlags = (binding.titleView.paintFlags and 16.inv()) or taskPaintFlags

            val nextItemViewType = getItemViewType(bindingAdapterPosition + 1)
            binding.separator.visibility = if (nextItemViewType == VIEW_TYPE_HEADER || nextItemViewType == VIEW_TYPE_ADD_EVENT) View.GONE else View.VISIBLE
            binding.checkContainer.visibility = View.VISIBLE
            itemView.setOnClickListener { onDetailsClick(event, adapter, it) }
        }

        /**
         * Forwards to eventCheckListener only when both the event and the listener are non-null.
         */
        fun onCheckClick(event: RealmEvent?, adapter: AgendaAdapter, view: View) {
            event?.let { adapter.eventCheckListener?.invoke(it) }
        }

        fun onDetailsClick(event: RealmEvent?, adapter: AgendaAdapter, view: View) {
            event?.let { adapter.eventDetailsListener?.invoke(it) }
        }
    }

    private inner class AgendaHeaderViewHolder(private val binding: GuidelineRowBinding) :
        AgendaBaseViewHolder(binding.root) {

        /**
         * The circle colour and the text colour come from theme attributes once per holder, since
         * they do not depend on the row.
         */
        init {
            val circle = ShapeDrawable(OvalShape()).apply {
                paint.color = ThemeUtils.resolveThemeAttribute(context, R.attr.accent)
            }
            binding.subtitleText.background = circle
            binding.subtitleText.setTextColor(
                ThemeUtils.resolveThemeAttribute(
                    context,
                    R.attr.textColorAccent
                )
            )
        }

        fun bind(item: Triple<String, Int, LocalDate>?) {
            binding.valueText.text = item?.first.orEmpty()
            // The count is formatted with the adapter's locale, so the digits follow that locale;
            // a null header shows 0.
            binding.subtitleText.text = String.format(locale, "%d", item?.second ?: 0)
            binding.titleText.text = item?.third?.format(dateFormatter).orEmpty()
            // Only show date and icon above the first header
            binding.titleText.visibility =
                if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE
            binding.iconImage.visibility =
                if (bindingAdapterPosition == 0) View.VISIBLE else View.GONE
            // The divider does the reverse: it is hidden on the first header and shown on any
            // later one to split the sections.
            binding.divider.visibility =
                if (bindingAdapterPosition == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Row kinds stored in AgendaItem.viewType; no AgendaItem is ever built with 3, which comes
     * back from getItemViewType only for positions outside the list.
     */
    companion object {
        private const val VIEW_TYPE_EVENT: Int = 0
        private const val VIEW_TYPE_LESSON: Int = 1
        private const val VIEW_TYPE_HEADER: Int = 2
        private const val VIEW_TYPE_ADD_EVENT: Int = 3
    }
}
