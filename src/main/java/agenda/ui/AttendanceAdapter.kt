/*
 * Turns a list of attendance records into rows for a RecyclerView, sorted newest first, with a
 * month-and-year header row before each run of records from the same month. setAttendances wraps
 * records and headers in ListItem objects (type 0 for records, type 1 for headers) and hands the
 * finished list to an AsyncListDiffer. The differ's current list then drives the item count, the
 * view types and binding. onCreateViewHolder picks a holder class from the type, and each holder
 * reads its ListItem back from the differ by position. The click callbacks and count listener are
 * set from outside and are read at bind time or after each submission.
 */
package agenda.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.data.Attendance
import app.databinding.ItemRowBinding
import app.databinding.TitleDividerBinding
import app.listeners.CountChangeListener
import app.livedata.TextHelper
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Adapter which sort attendances by date and insert headers for group attendances by month and year.
 */
class AttendanceAdapter(
    private val context: Context
) : RecyclerView.Adapter<AttendanceAdapter.BaseViewHolder>() {

    // Interaction listeners
    var onItemClick: ((Attendance) -> Unit)? = null
    var onItemLongClick: ((Attendance) -> Unit)? = null

    /**
     * The differ computes list differences off the main thread, so currentList can still hold the
     * previous rows for a short time after submitList.
     */
    private val differ = AsyncListDiffer(this, DiffCallback())

    // Utilities
    private val locale = MyApplication.getLocale(context)
    /**
     * All formatters take the locale once, at construction, so a later locale change is not picked
     * up by an existing adapter.
     */
    private val timeFormatter =
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
    private val dateFormatter =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale)
    private val monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy", locale)

    // Listener
    var countListener: CountChangeListener? = null

    /**
     * Update the dataset and transform the input list into a list of items sorted by date
     * (newest first) and including a header before each month.
     */
    fun setAttendances(list: List<Attendance>) {
        val listWithHeader = mutableListOf<ListItem>()

        // Holds the month of the previous record and is carried across loop turns, so a header is
        // added only where the month changes.
        var lastMonth: YearMonth? = null

        // The comparator puts records with a null datetime last, and those records get no header.
        list.sortedWith(DateDescendingComparator())
            .map { ListItem(it) }
            .toMutableList()
            .also { items -> // Add headers
                val iterator = items.listIterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val month = item.attendance?.datetime?.let { YearMonth.from(it) }

                    // Example: records dated 5 March, 2 March and 20 February become [March
                    // header, 5 March, 2 March, February header, 20 February].
                    if (month != null && month != lastMonth) {
                        // Stepping back, adding, and calling next again puts the header before the
                        // current record and returns the cursor to that record, so it is not
                        // visited twice.
                        iterator.previous()
                        iterator.add(ListItem(monthFormatter.format(item.attendance?.datetime)))
                        iterator.next()
                    }

                    lastMonth = month
                }
            }
            .also {
                listWithHeader.addAll(it)
            }

        differ.submitList(listWithHeader)
        // The reported count includes header rows and is sent right after submission, which may be
        // before the differ's current list has changed.
        countListener?.onCountChanged(listWithHeader.size)
    }

    override fun getItemCount() = differ.currentList.size

    /**
     * Out-of-range positions return 0. AttendanceViewHolder relies on this when it checks the row
     * after the last one.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in differ.currentList.indices) {
            differ.currentList[position].type
        } else 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) =
        holder.bindHolder(position)

    private fun BaseViewHolder.bindHolder(position: Int) {
        when (this) {
            is AttendanceViewHolder -> bind(differ.currentList[position])
            is HeaderViewHolder -> bind(differ.currentList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Type 1 builds a header holder; any other value builds a record row.
        return if (viewType == 1) {
            HeaderViewHolder(TitleDividerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ))
        } else {
            AttendanceViewHolder(ItemRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ))
        }
    }

    abstract class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The content provider for "item" and "header" views.
     */
    private class ListItem {

        val attendance: Attendance?
        val header: String?
        val type: Int

        constructor(attendance: Attendance) {
            this.attendance = attendance
            this.header = null
            this.type = 0
        }

        constructor(header: String) {
            this.attendance = null
            this.header = header
            this.type = 1
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Returning false for every pair makes DiffUtil report each submission as removal of all
         * old rows and insertion of all new ones.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = false

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            if (oldItem.type != newItem.type) {
                return false
            }

            // Headers match by their text, and records match by id.
            if (oldItem.type == 1) {
                return oldItem.header == newItem.header
            }

            return oldItem.attendance?.id == newItem.attendance?.id
        }
    }

    private inner class AttendanceViewHolder(private val binding: ItemRowBinding) :
        BaseViewHolder(binding.root) {
        fun bind(item: ListItem) {
            val empty = "-"
            val attendance = item.attendance

            val datetime = attendance?.datetime
            val time = datetime?.let { timeFormatter.format(it) } ?: empty

            val color: Int
            // The marker letter is the first character of a localized string. A null attendance or
            // any other category shows dashes on dark gray.
            when (attendance?.category) {
                Attendance.AttendanceStatus.ABSENT -> {
                    color = ContextCompat.getColor(context, R.color.red)
                    binding.apply {
                        detailText.text =
                            context.getString(R.string.absent_mark_short).substring(0, 1)
                        valueText.text = context.getString(R.string.absent_insert)
                    }
                }
                Attendance.AttendanceStatus.TARDY -> {
                    color = ContextCompat.getColor(context, R.color.orange)
                    binding.apply {
                        detailText.text =
                            context.getString(R.string.late_in_mark_short).substring(0, 1)
                        valueText.text = time
                    }
                }
                Attendance.AttendanceStatus.LEFT_EARLY -> {
                    color = ContextCompat.getColor(context, R.color.purple)
                    binding.apply {
                        detailText.text =
                            context.getString(R.string.early_out_insert_short).substring(0, 1)
                        valueText.text = time
                    }
                }
                else -> {
                    color = Color.DKGRAY
                    binding.apply {
                        detailText.text = empty
                        valueText.text = empty
                    }
                }
            }

            // The full localized date goes through TextHelper with character limiting; a missing
            // datetime shows the dash.
            val description = datetime?.let {
                dateFormatter.format(it)
                    .run {
                        TextHelper.formatText(this,
                            capitalizeFirstLetter = false,
                            limitCharsNumber = true
                        )
                    }
            } ?: empty

            binding.labelText.text = description

            if (attendance?.excuse == true) {
                binding.iconImage.setImageResource(R.drawable.ic_sick)
            } else {
                // The image is cleared explicitly because recycled holders could otherwise keep
                // the icon from an earlier row.
                binding.iconImage.setImageDrawable(null)
            }

            (binding.detailText.background as? GradientDrawable)?.setColor(color)

            // Listeners are replaced on every bind so they capture this row's item; the long-click
            // handler returns true so the event is consumed.
            binding.root.apply {
                setOnClickListener {
                    item.attendance?.let { onItemClick?.invoke(it) }
                }

                setOnLongClickListener {
                    item.attendance?.let { onItemLongClick?.invoke(it) }
                    true
                }
            }

            // The divider shows only when the next row is a header; on the last row, position plus
            // one is out of range, so the type is 0 and the divider is hidden.
            binding.divider.visibility =
                if (getItemViewType(bindingAdapterPosition + 1) == 1) View.VISIBLE else View.GONE
        }
    }

    private class HeaderViewHolder(private val binding: TitleDividerBinding) :
        BaseViewHolder(binding.root) {
        fun bind(item: ListItem) {
            binding.titleText.text = TextHelper.formatTitle(item.header ?: "")
            // The first row gets no divider above its title.
            binding.divider.visibility = if (bindingAdapterPosition != 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Swapping the arguments makes the order newest first, and compareValues ranks a null datetime
     * below any date, so those records sort to the end.
     */
    class DateDescendingComparator : Comparator<Attendance> {
        override fun compare(o1: Attendance, o2: Attendance) =
            compareValues(o2.datetime, o1.datetime)
    }
}
