/*
 * Builds a dialog for editing a set of reminder times. TimesAdapter shows an add row followed by
 * the chosen times, and OK passes the edited set to onConfirm. The adapter keeps its list only
 * inside an AsyncListDiffer. Adding through a MaterialTimePicker or removing through a row's
 * button rebuilds and resubmits the whole list, and currentTimes reads the times back from the
 * differ. createTimesOfDayDialog starts from the times stored in NotificationSettings, while
 * createMultipleTimesPickerDialog accepts any starting set.
 */
package app.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActionItemBinding
import app.databinding.AddItemBinding
import app.livedata.WeekdayText
import app.livedata.toMinuteOfDay
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.google.android.material.timepicker.MaterialTimePicker
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalTime
import view.extensions.DateUtils

object TimePickerDialogs {

    @JvmStatic
    fun createTimesOfDayDialog(
        context: Context,
        fragmentManager: FragmentManager,
        onConfirm: ((timesOfDay: Set<LocalTime>) -> Unit)?,
    ): MaterialDialog =
        createMultipleTimesPickerDialog(
            context = context,
            timesOfDay = NotificationSettings(context).timesOfDay,
            fragmentManager = fragmentManager,
            onConfirm = onConfirm,
        )

    @JvmStatic
    fun createMultipleTimesPickerDialog(
        context: Context,
        timesOfDay: Set<LocalTime>,
        fragmentManager: FragmentManager,
        onConfirm: ((timesOfDay: Set<LocalTime>) -> Unit)?,
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
            .icon(res = R.drawable.ic_clock_outline)
            .title(R.string.pref_notifications_times_title)

        // The order of the starting set does not matter, because submitTimes sorts it.
        val adapter = TimesAdapter(
            context,
            fragmentManager,
            timesOfDay.toList(),
        )

        dialog.customListAdapter(adapter)

        dialog.negativeButton(R.string.cancel)

        // Only OK calls onConfirm; Cancel just closes. The result comes from the differ's current
        // list, which shows a submitted list only once its diff has been applied.
        dialog.positiveButton(R.string.ok) {
            onConfirm?.invoke(adapter.currentTimes().toSet())
        }

        return dialog
    }
}

private class TimesAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    times: List<LocalTime>,
) : RecyclerView.Adapter<TimesAdapter.BaseViewHolder>() {

    /**
     * This locale is used for the row labels.
     */
    private val locale = MyApplication.getLocale(context)
    private val differ = AsyncListDiffer(this, DiffCallback())

    init {
        // The first list goes into an empty differ, which shows it without a background diff, so
        // the starting times can be read at once. The differ property is set above, before this
        // block runs.
        submitTimes(times)
    }

    /**
     * The add row has a null time and TYPE_ADD; each time row has TYPE_TIME, and getItemViewType
     * returns this type.
     */
    private class TimeItem {
        val time: LocalTime?
        val type: Int

        constructor() {
            time = null
            type = TYPE_ADD
        }

        constructor(time: LocalTime) {
            this.time = time
            type = TYPE_TIME
        }
    }

    private fun addTime(time: LocalTime) {
        val times = currentTimes().toMutableList()
        // A time already present is ignored, so picking 08:00 twice leaves one 08:00 row.
        if (!times.contains(time)) {
            times.add(time)
            submitTimes(times)
        }
    }

    private fun removeTime(time: LocalTime) {
        val times = currentTimes().toMutableList()
        // Removing a time that is absent still resubmits, and the list stays unchanged.
        times.remove(time)
        submitTimes(times)
    }

    // The "add" item always comes first, followed by the sorted times.
    private fun submitTimes(times: List<LocalTime>) {
        // Example: [18:00, 08:00] becomes [add, 08:00, 18:00].
        differ.submitList(buildList {
            add(TimeItem())
            addAll(
                times.sorted()
                    .map(::TimeItem)
            )
        })
    }

    /**
     * mapNotNull drops the add row, because its time is null.
     */
    fun currentTimes() = differ.currentList.mapNotNull(TimeItem::time)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_ADD) {
            val binding = AddItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            AddViewHolder(binding)
        } else {
            val binding = ActionItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            TimeViewHolder(binding)
        }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemViewType(position: Int): Int = differ.currentList[position].type

    /**
     * Add rows need no binding, since their click handler is set once in AddViewHolder's init.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is TimeViewHolder) {
            holder.bind(differ.currentList[position])
        }
    }

    private inner class TimeViewHolder(
        private val binding: ActionItemBinding,
    ) : BaseViewHolder(binding.root) {
        fun bind(item: TimeItem) {
            // The listener is set again on each bind, so it removes the time of the item currently
            // shown.
            binding.button.setOnClickListener {
                item.time?.let(::removeTime)
            }

            // The label is built from the time's minute of day; a row without a time gets an empty
            // label.
            binding.label.text = item.time
                .let { time ->
                    time?.let {
                        WeekdayText.formatMinuteOfDay(
                            context,
                            locale,
                            it.toMinuteOfDay()
                        )
                    }
                }
                ?: ""
        }
    }

    private inner class AddViewHolder(
        binding: AddItemBinding,
    ) : BaseViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                // The picker's 12- or 24-hour format comes from DateUtils.timeFormat.
                val picker = MaterialTimePicker.Builder()
                    .setTimeFormat(DateUtils.timeFormat(context))
                    .build()

                picker.addOnPositiveButtonClickListener {
                    // The picked hour and minute make a LocalTime with zero seconds, so addTime's
                    // contains check catches repeated picks.
                    addTime(
                        LocalTime.of(
                            picker.hour,
                            picker.minute
                        )
                    )
                }

                picker.show(fragmentManager, "TimePickerFragment")
            }
        }
    }

    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class DiffCallback : DiffUtil.ItemCallback<TimeItem>() {
        /**
         * An old add row matches any new item; areContentsTheSame then separates the two by their
         * type.
         */
        override fun areItemsTheSame(oldItem: TimeItem, newItem: TimeItem): Boolean = when {
            oldItem.type == TYPE_ADD -> true
            else -> oldItem.time == newItem.time
        }

        override fun areContentsTheSame(oldItem: TimeItem, newItem: TimeItem): Boolean = when {
            oldItem.type != newItem.type -> false
            oldItem.type == TYPE_ADD -> true
            else -> oldItem.time == newItem.time
        }
    }

    companion object {
        /**
         * getItemViewType returns these values, and onCreateViewHolder branches on them.
         */
        private const val TYPE_TIME = 0
        private const val TYPE_ADD = 1
    }
}
