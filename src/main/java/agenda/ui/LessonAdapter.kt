/*
 * Shows a list of lesson occurrences followed by one trailing add row. submitLessons wraps each
 * occurrence in a LessonItem and hands the list to an AsyncListDiffer, which computes changes in
 * the background and publishes them to this adapter. Item count, view type and bind data are all
 * read from the differ's currentList. The view type picks an icon-row holder for the add row or a
 * card holder for lessons. Lesson cards build a time-range title and a date or rotation subtitle,
 * and forward clicks to the nullable callback properties.
 */
package agenda.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.TimeFormatAndTime
import app.billing.LessonOccurrenceAndDisposable
import app.databinding.CardItemBinding2
import app.databinding.IconTextRowBinding
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import timetable.LessonTimeFormatter
import view.extensions.NightModeUtils
import view.extensions.capitalizeFirst
import view.extensions.setBackgroundTintColor

/** Adapter do feed de aulas. */
class LessonAdapter(private val context: Context) :
    RecyclerView.Adapter<LessonAdapter.LessonBaseViewHolder>() {

    companion object

    /**
     * Callbacks are read when a click happens, so they can be set after binding; a null callback
     * makes the click do nothing.
     */
    var onLessonClick: ((LessonOccurrence) -> Unit)? = null
    var onNoteClick: ((LessonOccurrence) -> Unit)? = null
    var onHeaderClick: (() -> Unit)? = null

    /**
     * Only the weekday formatter uses this locale; the two ofLocalizedDate formatters take the JVM
     * default format locale instead.
     */
    private val contextLocale = MyApplication.getLocale(context)
    private val weekdayDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("EEEE", contextLocale)
    private val shiftHeaderDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    private val occurrenceDateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    /**
     * The differ owns the displayed list, so count, type and bind data always come from the same
     * snapshot it last dispatched.
     */
    private val mDiffer = AsyncListDiffer(this, LessonDiffCallback())

    /**
     * Each call replaces the whole list; every lesson row shares the same timetable and holidays
     * references.
     */
    fun submitLessons(
        items: List<LessonOccurrenceAndDisposable>,
        timetable: Timetable,
        holidays: List<*>
    ) {
        val mapped = items.map {
            LessonItem(
                occurrence = it.occurrence,
                showActionButton = it.isDisposable,
                timetable = timetable,
                holidays = holidays
            )
        }.toMutableList()
        // The add row is always appended last, so an empty input still produces a single-row list.
        mapped.add(LessonItem(type = LessonEntry.TYPE_ADD))
        mDiffer.submitList(mapped)
    }

    override fun getItemCount(): Int = mDiffer.currentList.size

    override fun getItemViewType(position: Int): Int {
        // An out-of-range position falls back to the lesson type instead of throwing.
        return if (position in 0 until mDiffer.currentList.size) {
            mDiffer.currentList[position].type
        } else LessonEntry.TYPE_LESSON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonBaseViewHolder {
        return if (viewType == LessonEntry.TYPE_ADD) {
            val binding = IconTextRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            AddViewHolder(binding)
        } else {
            val binding = CardItemBinding2.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            LessonViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: LessonBaseViewHolder, position: Int) {
        // Only lesson holders take per-position data; the add holder is fully set up once in its
        // init block.
        when (holder) {
            is LessonViewHolder -> holder.bind(mDiffer.currentList[position])
        }
    }

    abstract inner class LessonBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Linha final da lista, que dispara [onHeaderClick]. */
    private inner class AddViewHolder(
        binding: IconTextRowBinding
    ) : LessonBaseViewHolder(binding.root) {

        /**
         * The listener is set once at creation and looks up onHeaderClick on each tap.
         */
        init {
            binding.root.setBackgroundTintColor(resolveSurfaceColor())
            itemView.setOnClickListener {
                onHeaderClick?.invoke()
            }
        }
    }

    private inner class LessonViewHolder(
        private val binding: CardItemBinding2
    ) : LessonBaseViewHolder(binding.root) {

        fun bind(entry: LessonItem) {
            val locale = MyApplication.getLocale(itemView.context)
            val timetable = entry.timetable
            val occurrence = entry.occurrence

            // SHIFT timetables show a medium date; all others show the full weekday name,
            // capitalised (for example "monday" becomes "Monday").
            val pattern =
                if (timetable?.scheduling == Timetable.TimetableType.SHIFT) shiftHeaderDateFormatter
                else weekdayDateFormatter
            var subtitle = occurrence?.date
                ?.let { pattern.format(it).capitalizeFirst() }
                ?: context.getString(R.string.empty)

            // With no timetable, times are formatted at HOUR granularity.
            val minimumInterval = timetable?.timeFormat ?: Timetable.Granularity.HOUR
            val dfStart = TimeFormatAndTime(
                minimumInterval,
                occurrence?.timeStartInMinutes,
                occurrence?.timeStartInPeriods
            )
            val dfEnd = TimeFormatAndTime(
                minimumInterval,
                occurrence?.timeEndInMinutes,
                occurrence?.timeEndInPeriods
            )
            // A null result from format, such as a missing start time, is replaced by a
            // placeholder string.
            val timeStart = dfStart.format(context, locale) ?: context.getString(R.string.no_time)
            val timeEnd = dfEnd.format(context, locale) ?: context.getString(R.string.no_time_end)
            // A missing occurrence counts as recurring, so its recurring icon stays visible.
            val isRecurring = occurrence?.isRecurring ?: true
            val hasException = occurrence?.recurringPattern != null

            // Distinct times give a range such as "08:00  ➔  09:30"; equal strings collapse to one
            // value.
            val title = if (timeStart != timeEnd) {
                "$timeStart  ➔  $timeEnd"
            } else {
                timeStart
            }

            // The branch runs only for recurring occurrences with no recurringPattern, which
            // describe their slot in the rotation. One-off or patterned occurrences instead show
            // their concrete date in the medium format. Scheduling types other than SHIFT and
            // WEEKLY get an empty subtitle.
            if (!(isRecurring.not() || hasException)) {
                subtitle = when (timetable?.scheduling) {
                    Timetable.TimetableType.SHIFT -> {
                        // A negative day index is treated as absent and shows the empty string.
                        val index = occurrence?.indexOfDay?.takeIf { it >= 0 }
                        if (index != null) {
                            context.getString(
                                R.string.toast_choose_shift_week_n,
                                LessonTimeFormatter.formatRotationLabel(index, context)
                            )
                        } else {
                            context.getString(R.string.empty)
                        }
                    }
                    Timetable.TimetableType.WEEKLY -> {
                        // The week label is appended only when there is more than one week. For
                        // example, numberOfWeeks 2 and indexOfWeek 1 give "Tuesday • " followed by
                        // the custom or formatted week name.
                        val slotCount = timetable?.numberOfWeeks ?: 0
                        if (slotCount > 1) {
                            val index = occurrence?.indexOfWeek?.takeIf { it >= 0 }
                            val weekLabel = index?.let {
                                // A non-blank custom name for that week index wins over the
                                // generated week number.
                                val custom = timetable?.weekNamesByIndexOfWeek?.get(it)
                                if (!custom.isNullOrBlank()) custom
                                else LessonTimeFormatter.formatWeekNumber(context, it, slotCount)
                            } ?: context.getString(R.string.empty)
                            "$subtitle • $weekLabel"
                        } else subtitle
                    }
                    else -> ""
                }
            } else {
                subtitle = occurrence?.date?.let { occurrenceDateFormatter.format(it) }
                    ?: context.getString(R.string.empty)
            }

            binding.titleText.text = title
            binding.subtitleText.text = subtitle

            binding.trailingIcon.visibility = if (isRecurring) View.VISIBLE else View.GONE

            // Position 0 gets the top-rounded shape and every later row gets the bottom-rounded
            // one.
            val isFirst = bindingAdapterPosition == 0
            val backgroundRes = if (isFirst) R.drawable.rounded_up_rect else R.drawable.rounded_down_rect
            binding.root.setBackgroundResource(backgroundRes)
            binding.root.setBackgroundTintColor(resolveSurfaceColor())

            binding.actionButton.visibility = if (entry.showActionButton) View.VISIBLE else View.GONE
            // Listeners are set again on every bind, so a recycled view always acts on its current
            // entry.
            binding.actionButton.setOnClickListener {
                entry.occurrence?.let { onNoteClick?.invoke(it) }
            }

            itemView.setOnClickListener {
                entry.occurrence?.let { onLessonClick?.invoke(it) }
            }
        }
    }

    /**
     * Night mode uses the SURFACE_1 tone and day mode uses SURFACE_0; add rows and lesson cards
     * share this tint.
     */
    private fun resolveSurfaceColor(): Int {
        return if (NightModeUtils.isNightMode(context)) {
            SurfaceColors.SURFACE_1.getColor(context)
        } else SurfaceColors.SURFACE_0.getColor(context)
    }

    /**
     * The defaults describe an empty lesson row, so the add row only needs to pass its type.
     */
    private inner class LessonItem(
        val type: Int = LessonEntry.TYPE_LESSON,
        val occurrence: LessonOccurrence? = null,
        val showActionButton: Boolean = false,
        val timetable: Timetable? = null,
        val holidays: List<*>? = null
    )

    private class LessonEntry {
        companion object {
            const val TYPE_LESSON = 0
            const val TYPE_ADD = 1
        }
    }

    /**
     * All add rows match each other. Lesson rows match by occurrence id, so two rows with null
     * occurrences also count as the same item.
     */
    private inner class LessonDiffCallback : DiffUtil.ItemCallback<LessonItem>() {
        override fun areItemsTheSame(oldItem: LessonItem, newItem: LessonItem): Boolean {
            if (oldItem.type != newItem.type) return false
            return when (oldItem.type) {
                LessonEntry.TYPE_ADD -> true
                else -> oldItem.occurrence?.id == newItem.occurrence?.id
            }
        }

        /**
         * Lesson rows never report equal contents, so each submission rebinds every lesson row
         * that is still present; the add row is never rebound.
         */
        override fun areContentsTheSame(oldItem: LessonItem, newItem: LessonItem): Boolean {
            if (oldItem.type != newItem.type) return false
            return when (oldItem.type) {
                LessonEntry.TYPE_ADD -> true
                else -> false
            }
        }
    }
}
