/*
 * Shows grades in a RecyclerView, optionally grouped under subject header rows. submitGrades
 * flattens the grades into ListItem rows, adding a header each time the subject changes when
 * sorting by subject. It reports the row count to a listener and passes the rows to an
 * AsyncListDiffer, whose current list then drives the item count, view types and binding. Type 1
 * rows get a SubjectViewHolder and all other types a GradeViewHolder. Each grade row looks one
 * position ahead to decide whether to draw a divider before the next header.
 */
package agenda.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.data.Grade
import app.databinding.ItemGradeBinding
import app.databinding.ItemSubjectBinding
import app.listeners.CountChangeListener
import app.listeners.NavigationListener
import app.livedata.TextHelper
import zalbevik.android.gradehelper.GradeSortOptions.SortOrder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter

class GradeAdapter(val context: Context) :
    RecyclerView.Adapter<GradeAdapter.BaseViewHolder>() {

    companion object

    private var listItemCount = 0
    var gradeClickListener: NavigationListener<String?>? = null
        private set
    var subjectClickListener: NavigationListener<String?>? = null
        private set
    private var countChangedListener: CountChangeListener? = null
    private val differ = AsyncListDiffer(this, GradeDiffCallback())
    /**
     * Chosen once from the app locale: US formats put the month first ("MMM d"), all others put
     * the day first ("d MMM").
     */
    private val dateFormatter: DateTimeFormatter = MyApplication.getLocale(context).let { locale ->
        if ("US" == locale.country) DateTimeFormatter.ofPattern(
            "MMM d", locale
        ) else DateTimeFormatter.ofPattern("d MMM", locale)
    }

    fun setOnGradeClickListener(listener: NavigationListener<String?>?) {
        gradeClickListener = listener
    }

    fun setOnSubjectClickListener(listener: NavigationListener<String?>?) {
        subjectClickListener = listener
    }

    fun setOnCountChangedListener(listener: CountChangeListener?) {
        countChangedListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any view type other than 1 gets a grade holder, including the -1 that getItemViewType
        // returns for out-of-range positions.
        return if (viewType == 1) { // Type subject
            val binding = ItemSubjectBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            SubjectViewHolder(binding)
        } else { // Type grade
            val binding =
                ItemGradeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            GradeViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is GradeViewHolder) {
            val item = differ.currentList[position]
            holder.bind(item)
        } else if (holder is SubjectViewHolder) {
            val item = differ.currentList[position]
            holder.bind(item)
        }
    }

    /**
     * A header is added only when a subject's id differs from the last header's id, so the input
     * must already be grouped by subject; otherwise a subject gets a second header. For example,
     * subjects A, A, B give five rows: A header, grade, grade, B header, grade. Grades without a
     * subject get no header and do not reset the tracked id.
     */
    fun submitGrades(grades: List<Grade>, orderBy: SortOrder) {
        val listItemList: MutableList<ListItem> = ArrayList()
        var id: String? = null
        for (grade in grades) {
            val subject = grade.subject
            // Insert a subject header whenever the subject changes
            if (orderBy == SortOrder.SUBJECT && subject != null && subject.id != id) {
                id = subject.id
                listItemList.add(ListItem(subject))
            }
            listItemList.add(ListItem(grade))
        }
        listItemCount = listItemList.size
        // The listener hears the new count before the differ finishes, because the diff runs
        // asynchronously and currentList can still hold the old rows for a while.
        if (countChangedListener != null) {
            countChangedListener!!.onCountChanged(listItemCount)
        }
        differ.submitList(listItemList)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Returning -1 past the end lets the last grade row look ahead safely; -1 is never 1, so that
     * row shows no divider.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < 0 || position >= differ.currentList.size) -1 else differ.currentList[position].type
    }

    private inner class GradeDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            // Because this returns false for every pair, DiffUtil treats each old row as removed
            // and each new row as inserted, so areContentsTheSame is not consulted.
            return false
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return if (oldItem.type != newItem.type) {
                false
            } else {
                // Rows of the same type match on the id of their subject or grade only, so other
                // field changes do not count as content changes.
                if (oldItem.type == 1) oldItem.subject?.id == newItem.subject?.id else oldItem.grade?.id == newItem.grade?.id
            }
        }
    }

    /**
     * Type 0 holds only a grade and type 1 holds only a subject; the constructor used sets which
     * field is non-null.
     */
    private class ListItem {
        val grade: Grade?
        val subject: Subject?
        val type: Int

        internal constructor(grade: Grade) {
            this.grade = grade
            this.subject = null
            this.type = 0
        }

        internal constructor(subject: Subject) {
            this.grade = null
            this.subject = subject
            this.type = 1
        }
    }

    abstract inner class BaseViewHolder(v: View) :
        RecyclerView.ViewHolder(
            v
        )

    private inner class SubjectViewHolder(private val binding: ItemSubjectBinding) :
        BaseViewHolder(binding.root) {
        fun bind(item: ListItem) {
            val subject = item.subject
            binding.tvSubject.text = subject?.name ?: ""
            // The first header has no divider above it; every later header shows one to separate
            // it from the grades above.
            binding.divider.visibility = if (bindingAdapterPosition != 0) View.VISIBLE else View.GONE
            // The listener field is read when the click happens, so a listener set after binding
            // still takes effect.
            binding.root.setOnClickListener { v: View? ->
                if (subjectClickListener != null) subjectClickListener!!.onNavigate(item.subject?.id)
            }
        }
    }

    private inner class GradeViewHolder(private val binding: ItemGradeBinding) :
        BaseViewHolder(binding.root) {
        fun bind(item: ListItem) {
            val grade = item.grade
            val gradeLabel =
                if (grade != null) MyApplication.getHelper(context)?.getGrade(grade.value.toFloat()) ?: "" else ""
            binding.tvGrade.text = gradeLabel
            val subjectLabel = grade?.subject?.name ?: ""
            binding.tvSubject.text = subjectLabel
            val date = grade?.date
            val dateLabel = if (date != null) TextHelper.formatTitle(dateFormatter.format(date)) else ""
            binding.tvDate.text = dateLabel
            val category = grade?.category
            if (category != null) binding.tvCategory.setText(category.labelRes) else binding.tvCategory.text = ""
            // Light gray is the fallback when there is no grade or the helper is unavailable.
            var color = Color.LTGRAY
            if (grade != null) {
                val gradeScale = MyApplication.getHelper(context)
                if (gradeScale != null) color = gradeScale.getColor2(context, grade.value.toFloat())
            }
            binding.ivColor.setColorFilter(color)
            // Show the divider when the next item is a subject header
            binding.divider.visibility =
                if (getItemViewType(bindingAdapterPosition + 1) == 1) View.VISIBLE else View.GONE
            binding.root.setOnClickListener {
                if (gradeClickListener != null) {
                    gradeClickListener!!.onNavigate(grade?.id)
                }
            }
        }
    }
}
