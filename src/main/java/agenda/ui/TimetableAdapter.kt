/*
 * Shows timetable lessons as colored cards in a RecyclerView. submitLessons sorts the incoming
 * occurrences and turns each into an Item whose time text, title, color and location are resolved
 * up front. It then hands the list to an AsyncListDiffer and reports the count. bind only derives
 * the card and text colors from the Item's color and the night-mode setting. Diffing keys rows on
 * lesson id plus occurrence id, and a tap passes the row's lesson to whichever click listener is
 * set when the tap happens.
 */
package agenda.ui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LessonItemBinding
import app.listeners.CountChangeListener
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import java.util.Locale

class TimetableAdapter(private val context: Context) : RecyclerView.Adapter<TimetableAdapter.LessonHolder>() {

    /**
     * Holds display values computed once in submitLessons, so binding a row does no formatting or
     * fallback lookups.
     */
    data class Item(
        val lesson: LessonWithOccurrenceIdAndDate,
        val time: String,
        val title: String,
        val color: Int,
        val location: String?
    )

    private var clickListener : ((LessonWithOccurrenceIdAndDate) -> Unit)? = null
    private var countListener : CountChangeListener? = null
    private val locale : Locale = MyApplication.getLocale(context)
    private val differ = AsyncListDiffer(this, LessonDiffCallback())

    inner class LessonHolder(private val binding: LessonItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Item) {
            // This keeps 60% of the lesson color mixed with black; a red channel of 200 becomes
            // 120.
            val bgColor = ColorUtils.blendARGB(item.color, Color.BLACK, 0.4f)
            // This mixes the lesson color halfway with white, so a channel of 200 becomes about
            // 227.
            val textColor = ColorUtils.blendARGB(item.color, Color.WHITE, 0.5f)
            // In night mode the card uses the darkened color at alpha 127, about half opacity.
            val darkModeBgColor = Color.argb(127, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))
            val darkModeTextColor = textColor

            // In light mode the roles swap: the whitened tint fills the card and the darkened
            // shade colors the text.
            val backgroundColor = when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> darkModeBgColor
                else -> textColor
            }

            val foregroundColor = when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> darkModeTextColor
                else -> bgColor
            }

            binding.textTitle.text = item.title
            binding.textTitle.setTextColor(foregroundColor)

            binding.textTime.text = item.time
            binding.textTime.setTextColor(foregroundColor)

            binding.textLocation.text = item.location
            binding.textLocation.setTextColor(foregroundColor)
            binding.layoutLocation.visibility = when {
                // A null or blank room hides the whole location row, icon included.
                item.location.isNullOrBlank() -> View.GONE
                else -> View.VISIBLE
            }
            ImageViewCompat.setImageTintList(binding.imageLocation, ColorStateList.valueOf(foregroundColor))

            binding.card.setCardBackgroundColor(backgroundColor)
            binding.card.setOnClickListener { onItemClick(this@TimetableAdapter, item, it) }
        }

        private fun onItemClick(adapter: TimetableAdapter, item: Item, view: View) {
            // The listener is read at click time, so setClickListener takes effect for rows that
            // are already bound.
            adapter.getClickListener()?.invoke(item.lesson)
        }
    }

    private class LessonDiffCallback : DiffUtil.ItemCallback<Item>() {
        /**
         * Item identity here compares lesson name and occurrence id.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = areItemsSame(
            oldItem,
            newItem
        )

        /**
         * Content equality here compares the displayed fields and the bound lesson.
         */
        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.lesson == newItem.lesson && areContentsSame(
            oldItem,
            newItem
        )

        /**
         * Identity uses the lesson id plus the occurrence id, so two occurrences of the same
         * lesson stay separate rows.
         */
        fun areItemsSame(oldItem: Item, newItem: Item): Boolean =
            oldItem.lesson.getLessonId() == newItem.lesson.getLessonId() && oldItem.lesson.occurrenceId == newItem.lesson.occurrenceId

        /**
         * Compares the precomputed display fields; areContentsTheSame also requires the lesson
         * values to be equal.
         */
        fun areContentsSame(oldItem: Item, newItem: Item): Boolean =
            oldItem.time == newItem.time && oldItem.title == newItem.title && oldItem.color == newItem.color && oldItem.location == newItem.location
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onBindViewHolder(holder: LessonHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonHolder {

        val binding =
            LessonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return LessonHolder(binding)
    }

    fun getClickListener(): ((LessonWithOccurrenceIdAndDate) -> Unit)? = clickListener

    fun setClickListener(listener : ((LessonWithOccurrenceIdAndDate) -> Unit)?) {
        clickListener = listener
    }

    fun setCountListener(listener: CountChangeListener?) {
        countListener = listener
    }

    fun submitLessons(lessons: List<LessonWithOccurrenceIdAndDate>) {
        // Period timetables sort by start period and the others by start minutes. Kotlin's sortedBy is
        // stable and puts null keys first.
        val sorted = lessons.sortedBy { when(it.getTimetableType()) {
            Timetable.Granularity.PERIOD -> it.getStartPeriod()?.toLong()
            else -> it.getStartMinutes()
        } }
        // Title falls back from the subject name to the lesson title, then to an empty string.
        // Color falls back from the subject color to the lesson color, then to DKGRAY.
        val items = sorted.map {
            Item(
                lesson = it,
                time = LessonTimeFormatter.formatTimeRange(context, it.getStartMinutes(), it.getEndMinutes(), it.getStartPeriod(), it.getEndPeriod(), it.getTimetableType(), locale),
                title = it.lesson.subject?.name ?: it.lesson.title.orEmpty(),
                color = it.lesson.subject?.color ?: it.lesson.color ?: Color.DKGRAY,
                location = it.lesson.room
            )
        }
        differ.submitList(items)
        // The count comes from the list just submitted, since the differ may not have switched its
        // current list yet.
        countListener?.onCountChanged(items.size)
    }
}
