/*
 * Shows a teacher's contact fields in a RecyclerView list. ListAdapter diffs each submitted list
 * with FieldDiff off the main thread and rebinds only the rows that changed. Each holder fills one
 * ItemRowBinding from one TeacherField.
 */
package app.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemRowBinding
import zalbevik.android.gradehelper.realm.TeacherField

/** A teacher's fields (phone, e-mail, ...): each row shows the field's icon, its kind and its value. */
class TeacherListAdapter(private val context: Context) :
    ListAdapter<TeacherField, TeacherListAdapter.FieldViewHolder>(FieldDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FieldViewHolder(ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) = holder.bind(getItem(position))

    /**
     * An inner class, so that bind can resolve the label string through the adapter's context.
     */
    inner class FieldViewHolder(private val binding: ItemRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(field: TeacherField) {
            binding.iconImage.setImageResource(field.type.iconRes)
            binding.labelText.text = context.getString(field.type.labelRes)
            binding.valueText.text = field.value
            // Both views are set to GONE on every bind, so a recycled row never shows them.
            binding.detailText.visibility = View.GONE
            binding.divider.visibility = View.GONE
        }
    }

    private object FieldDiff : DiffUtil.ItemCallback<TeacherField>() {
        /**
         * Rows are matched by field type alone, so a new value of the same type updates that row
         * in place. areContentsTheSame then compares the whole fields for equality.
         */
        override fun areItemsTheSame(oldItem: TeacherField, newItem: TeacherField) = oldItem.type == newItem.type
        override fun areContentsTheSame(oldItem: TeacherField, newItem: TeacherField) = oldItem == newItem
    }
}
