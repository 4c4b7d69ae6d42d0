/*
 * Displays a list of subjects, each with its average grade and next lesson, led by a header row
 * that charts monthly averages and the overall average. setData builds the rows and hands them to
 * an AsyncListDiffer, which compares them with the old list using GradeDiffCallback and then
 * updates the RecyclerView. Each row's viewType picks its holder: 1 for the chart header, 0 for a
 * subject. Holders read the shared card colours and settings when they bind, and pass clicks out
 * through the callback properties the owner sets.
 */
package app.grades.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.data.Grade
import app.databinding.ChartRowBinding
import app.databinding.GradeRowBinding
import app.livedata.TextHelper
import app.livedata.ThemeUtils
import app.navigation.NavigationIdentifier
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.GradeCalculator
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.view.circularprogressview.CustomCircularProgressView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import view.extensions.capitalizeFirst as capitalize

class GradesAdapter(private val context: Context) : RecyclerView.Adapter<GradesAdapter.BaseViewHolder>() {

    companion object

    /**
     * The differ owns the displayed list: item count, view types and binding all read
     * differ.currentList, so the list must only be changed through submitList.
     */
    private val differ = AsyncListDiffer(this, GradeDiffCallback())
    private val locale = MyApplication.getLocale(context)
    private val dateFormatter = DateTimeFormatter.ofPattern("EEEE", locale)
    /**
     * May be null; each use checks for null and falls back to Color.DKGRAY.
     */
    private val settings = MyApplication.getHelper(context)

    /**
     * Each callback receives a subject id; if a callback is left null, that click does nothing.
     */
    var onItemClick: ((String) -> Unit)? = null
    var onDeleteClick: ((String) -> Unit)? = null
    var onEditClick: ((String) -> Unit)? = null
    var onChartClick: ((NavigationIdentifier) -> Unit)? = null
    /**
     * Receives newData.size, which includes the header. Three subjects with at least one graded
     * gives 4. It is invoked straight after submitList, before the differ has finished updating
     * the list.
     */
    var onCountChanged: ((Int) -> Unit)? = null

    /**
     * The chart holder reads this only once, in its init block, so a later change reaches only
     * newly created chart holders. Subject rows read it on every bind.
     */
    var defaultCardColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorSurface)
    /**
     * Starts equal to the default colour, so highlighted rows look the same as the others until
     * the caller sets it.
     */
    var highlightCardColor = defaultCardColor

    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int) = differ.currentList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        // View type 1 is the average chart header, every other row is a subject
        return if (viewType == 1) {
            ChartViewHolder(ChartRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            GradeViewHolder(GradeRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is GradeViewHolder) {
            // The as? cast yields null when the item type does not match, and bind then falls back
            // to empty text and a zero grade.
            holder.bind(differ.currentList[position] as? SubjectItem)
        } else if (holder is ChartViewHolder) {
            holder.bindChart(differ.currentList[position] as? ChartItem)
        }
    }

    fun setData(
        subjects: List<Subject>,
        grades: List<Grade>,
        lessonsBySubjectId: Map<String, LessonWithOccurrenceIdAndDate>,
        selectedSubjectId: String?
    ) {
        var gradesSum = 0.0
        var subjectCount = 0.0

        // Subjects are sorted by name, and each subject scans the whole grade list for grades
        // whose subject id matches its own.
        val newData: MutableList<ListItem> = mutableListOf<ListItem>(
            *subjects.sortedBy { it.name }.map { subject ->
                val subjectGrades = grades.filter { it.subject?.id == subject.id }
                val grade = GradeCalculator.calculateAverage(2, subjectGrades)

                // Only positive averages count toward the overall average. For averages 4.0, 0.0
                // and 5.0, the sum is 9.0 and the count is 2, giving 4.5.
                if (grade > 0) {
                    gradesSum += grade
                    subjectCount += 1
                }

                SubjectItem(
                    grade,
                    subject,
                    lessonsBySubjectId[subject.id],
                    subject.id == selectedSubjectId
                )
            }.toTypedArray()
        )

        // The header is inserted at index 0 only when at least one subject has a positive average,
        // so it is always the first row when present.
        if (subjectCount > 0) {
            newData.add(
                0, ChartItem(
                    GradeChart.computeMonthlyAverages(grades),
                    if (subjectCount <= 0) 0.0 else gradesSum / subjectCount
                )
            )
        }

        differ.submitList(newData)
        onCountChanged?.invoke(newData.size)
    }

    private inner class GradeDiffCallback : DiffUtil.ItemCallback<ListItem>() {

        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return compareId(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return compareContent(oldItem, newItem)
        }

        /**
         * Items of different types never match. At most one chart header exists, so two headers
         * always count as the same item. Subject rows are matched by subject id.
         */
        private fun compareId(oldItem: ListItem, newItem: ListItem) = when {
            oldItem.viewType != newItem.viewType -> false
            oldItem.viewType == 1 -> true
            else -> (newItem as? SubjectItem)?.subjectId == (oldItem as? SubjectItem)?.subjectId
        }

        private fun compareContent(oldItem: ListItem, newItem: ListItem) = when {
            // For the header, the average and the chart array are compared element by element. For
            // a subject row, the visible fields are compared, so a change to any of them triggers
            // a rebind.
            oldItem.viewType == 1 -> (oldItem as? ChartItem)?.value == (newItem as? ChartItem)?.value
                    && (oldItem as? ChartItem)?.chartData.contentEquals((newItem as? ChartItem)?.chartData)
            else -> (oldItem as? SubjectItem)?.name == (newItem as? SubjectItem)?.name
                    && (oldItem as? SubjectItem)?.subtitle == (newItem as? SubjectItem)?.subtitle
                    && (oldItem as? SubjectItem)?.grade == (newItem as? SubjectItem)?.grade
                    && (oldItem as? SubjectItem)?.highlighted == (newItem as? SubjectItem)?.highlighted
        }
    }

    /**
     * viewType 0 marks a subject row and 1 marks the chart header; onCreateViewHolder and the diff
     * callback both branch on this value.
     */
    abstract inner class ListItem(val viewType: Int)

    private inner class SubjectItem(
        val grade: Double,
        subject: Subject,
        occurrence: LessonWithOccurrenceIdAndDate?,
        val highlighted: Boolean
    ) : ListItem(0) {
        val subjectId = subject.id
        val name = subject.name
        /**
         * The subtitle shows the weekday and start time of the given occurrence. Without one, it
         * falls back to the "no more lessons" text.
         */
        val subtitle = occurrence?.let {
            val lesson = it.lesson
            val date = it.date
            val timetable = lesson.timetable
            // The result has the form "<weekday> • <start time>".
            lessonTitle(
                lessonDateTitle(date),
                occurrence.getStartMinutes(),
                occurrence.getStartPeriod(),
                timetable
            )
        } ?: context.getString(R.string.no_more_lessons)

        /**
         * With no timetable, the time is formatted with HOUR granularity.
         */
        private fun lessonTitle(
            lessonDateTitle: String,
            minutes: Long?,
            period: Int?,
            timetable: Timetable?
        ) = lessonDateTitle + " \u2022 ${
            LessonTimeFormatter.formatTimeSpec(
                context,
                minutes,
                period,
                timetable?.timeFormat ?: Timetable.Granularity.HOUR,
                locale
            )
        }"

        /**
         * "EEEE" gives the full weekday name in the app locale, and its first letter is
         * capitalized for locales that write day names in lower case.
         */
        private fun lessonDateTitle(
            date: LocalDate
        ) = dateFormatter.format(date).capitalize()
    }

    private inner class ChartItem(val chartData: Array<Float>, val value: Double) :
        ListItem(1)

    abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class GradeViewHolder(private val binding: GradeRowBinding) :
        BaseViewHolder(binding.root) {

        fun bind(item: SubjectItem?) {
            // The colour is looked up by the grade's string form, for example "4.5". A null item
            // looks up "null".
            val color = settings?.getColorForString(context, item?.grade.toString())
                ?: Color.DKGRAY
            // The track uses the same RGB as the main colour, at alpha 80 out of 255.
            val shadowColor =
                Color.argb(80, Color.red(color), Color.green(color), Color.blue(color))

            binding.tvTitle.text = item?.name.orEmpty()
            binding.tvSubtitle.text = item?.subtitle.orEmpty()

            binding.card.setCardBackgroundColor(
                if (item?.highlighted == true) {
                    highlightCardColor
                } else {
                    defaultCardColor
                }
            )

            // A grade of 0 means the subject has no average, so the progress ring is hidden.
            val gradeValue = item?.grade?.toFloat() ?: 0F
            binding.progressGrade.visibility =
                if (gradeValue == 0F) View.GONE else View.VISIBLE
            binding.progressGrade.setProperties(
                bundleOf(
                    CustomCircularProgressView.PROGRESS to gradeValue,
                    CustomCircularProgressView.MAIN_COLOR to color,
                    CustomCircularProgressView.TRACK_COLOR to shadowColor,
                    CustomCircularProgressView.THICKNESS to 0.25F
                )
            )

            // Listeners are set again on every bind so that they capture the item now shown, since
            // holders are reused.
            binding.root.setOnClickListener { onItemClicked(item) }
            binding.btnOptions.setOnClickListener { showPopupMenu(item) }
        }

        private fun onItemClicked(item: SubjectItem?) {
            // If there is no subject id, the method returns without invoking the callback.
            onItemClick?.invoke(item?.subjectId ?: return)
        }

        private fun showPopupMenu(item: SubjectItem?) {
            PopupMenu(context, binding.btnOptions).apply {
                inflate(R.menu.menu_subjects_popup)
                setOnMenuItemClickListener { menuItem -> onMenuItemClicked(item, menuItem) }
            }.show()
        }

        private fun onMenuItemClicked(item: SubjectItem?, menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.edit -> {
                    // The click is reported as handled (true) even when there is no id to pass on.
                    onEditClick?.invoke(item?.subjectId ?: return true)
                    true
                }
                R.id.delete -> {
                    onDeleteClick?.invoke(item?.subjectId ?: return true)
                    true
                }
                else -> false
            }
        }

    }

    private inner class ChartViewHolder(private val binding: ChartRowBinding) :
        BaseViewHolder(binding.root) {

        /**
         * This runs once per holder, so chart setup, the card colour and the click listener are
         * not redone when the holder is rebound.
         */
        init {
            GradeChart.setupChart(context, binding.lcGraph)
            binding.card.setCardBackgroundColor(defaultCardColor)
            binding.btnShowGrades.setOnClickListener(::openGrades)
        }

        fun bindChart(item: ChartItem?) {
            // These placeholders remain when settings is null or getGrade throws.
            var average = "-"
            var color = Color.DKGRAY
            try {
                if (settings != null) {
                    // The average is assigned only after the colour lookup, which has its own
                    // catch, so a colour failure still shows the rounded average. If getGrade
                    // throws, both values keep their defaults.
                    val rounded = settings.getGrade(item?.value?.toFloat() ?: 0F)
                    try {
                        color = settings.getColor2(context, item?.value?.toFloat() ?: 0F)
                    } catch (e: Exception) {
                        // Keep the fallback color
                    }
                    average = rounded
                }
            } catch (e: Exception) {
                // Keep the placeholder average and fallback color
            }

            binding.tvAverage.text = average

            // A null item produces an empty chart.
            val chartData = item?.chartData ?: emptyArray()
            GradeChart.populateChart(binding.lcGraph, chartData, color)
        }

        /**
         * The unused view parameter lets this method be passed as the click listener by method
         * reference.
         */
        private fun openGrades(view: View) {
            onChartClick?.invoke(NavigationIdentifier.GRADES)
        }
    }
}
