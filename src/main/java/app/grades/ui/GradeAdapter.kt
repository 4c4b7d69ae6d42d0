/*
 * Binds a list of grades to RecyclerView rows, each showing a grading-scale label and color, a
 * localized long date and a category. submitList hands lists to an AsyncListDiffer and reports the
 * full size to itemCountListener. getItemCount caps the rows shown at limit, and taps go to
 * clickListener.
 */
package app.grades.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.data.Grade
import app.databinding.ItemGradeBinding
import app.listeners.CountChangeListener
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt

/**
 * Adapter che gestisce la lista di voti.
 * Limitabile a un massimo.
 */
class GradeAdapter(
    context: Context,
    private val limit: Int?,
    private val paddingEnabled: Boolean
) : RecyclerView.Adapter<GradeAdapter.GradeViewHolder>() {

    /**
     * When this is null, rows fall back to dark gray and a "-" label.
     */
    private val gradingScale = MyApplication.getHelper(context)
    private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
        .withLocale(MyApplication.getLocale(context))

    /**
     * Owns the current list that onBindViewHolder and getItemCount read.
     */
    private val differ = AsyncListDiffer(this, GradeDiffCallback())

    var clickListener: ((Grade) -> Unit)? = null
    var itemCountListener: CountChangeListener? = null

    private inner class GradeDiffCallback : DiffUtil.ItemCallback<Grade>() {
        /**
         * This is always false, so every grade kept by id is rebound on each submit and edited
         * values reach the row.
         */
        override fun areContentsTheSame(oldItem: Grade, newItem: Grade): Boolean = false
        override fun areItemsTheSame(oldItem: Grade, newItem: Grade): Boolean = oldItem.id == newItem.id
    }

    inner class GradeViewHolder(private val binding: ItemGradeBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(grade: Grade) {
            val value = grade.value.toFloat()
            val color = gradingScale?.getColor2(itemView.context, value) ?: Color.DKGRAY
            // An exception or a null from getGrade shows "-" rather than failing the bind.
            val label = try { gradingScale?.getGrade(value) } catch (e: Exception) { null } ?: "-"

            binding.tvGrade.text = label
            binding.tvDate.text = dateFormatter.format(grade.date)
            binding.tvCategory.setText(grade.category?.labelRes ?: R.string.category_oral_exam)
            binding.ivColor.setColorFilter(color)

            // The listener is read at click time, so it may be assigned after binding.
            itemView.setOnClickListener { clickListener?.invoke(grade) }

            if (paddingEnabled) {
                // Converts 8 dp to pixels; at density 2.0 that is 16 px on each side.
                val p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, itemView.context.resources.displayMetrics).roundToInt()
                itemView.setPadding(p, 0, p, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeViewHolder {
        val binding = ItemGradeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GradeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GradeViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    fun submitList(list: List<Grade>) {
        differ.submitList(list)
        // Reports the uncapped size immediately, before the differ has applied the list.
        itemCountListener?.onCountChanged(list.size)
    }

    override fun getItemCount(): Int {
        // With limit 3, ten grades show three rows but two grades show both; a null limit shows
        // all.
        return if (limit != null) minOf(differ.currentList.size, limit) else differ.currentList.size
    }
}
