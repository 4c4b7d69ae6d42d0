/*
 * Shows a list of planners, built by submitPlanners and diffed through an AsyncListDiffer that
 * publishes updates to this adapter. Every row has the single planner view type, so one holder
 * kind inflates and binds them all. A row shows the planner name, a leading marker when it is the
 * selected planner, and a delete or edit label chosen by isEditable. Tapping a row passes that
 * planner's id to onPlannerClick.
 */
package agenda.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RelativeItemBinding
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner

/** Adapter da lista de planners. */
class PlannerAdapter : RecyclerView.Adapter<PlannerAdapter.PlannerBaseViewHolder>() {

    companion object

    /**
     * Each callback receives a planner id; it is read at click time, and a null callback makes the
     * click do nothing.
     */
    var onPlannerClick: ((String) -> Unit)? = null
    var onPlannerLongClick: ((String) -> Unit)? = null
    var onPlannerDelete: ((String) -> Unit)? = null
    var onPlannerSelect: ((String) -> Unit)? = null
    var onPlannerMenuClick: ((String) -> Unit)? = null

    private val mDiffer = AsyncListDiffer(this, PlannerDiffCallback())

    fun submitPlanners(
        planners: List<Planner>,
        canRemoveSelectedPlanner: Boolean,
        selectedPlannerId: String?
    ) {
        val items = mutableListOf<PlannerRow>()
        // isSelected compares ids, so a null selectedPlannerId marks no row; isEditable takes the
        // same flag for every row.
        planners.mapTo(items) {
            PlannerItem(
                plannerId = it.id,
                name = it.name,
                isSelected = it.id == selectedPlannerId,
                isEditable = canRemoveSelectedPlanner
            )
        }
        mDiffer.submitList(items)
    }

    override fun getItemCount(): Int = mDiffer.currentList.size

    /**
     * All rows share one type, so viewType in onCreateViewHolder is not consulted.
     */
    override fun getItemViewType(position: Int): Int = PlannerRow.TYPE_PLANNER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlannerBaseViewHolder {
        val binding = RelativeItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PlannerViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlannerBaseViewHolder, position: Int) {
        when (holder) {
            is PlannerViewHolder -> {
                // The safe cast skips binding for any row that is not a PlannerItem.
                val item = mDiffer.currentList[position] as? PlannerItem ?: return
                holder.bind(item)
            }
        }
    }

    abstract inner class PlannerBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class PlannerViewHolder(
        private val binding: RelativeItemBinding
    ) : PlannerBaseViewHolder(binding.root) {

        fun bind(item: PlannerItem) {
            binding.subtitleText.text = item.name
            binding.leadingImage.visibility =
                if (item.isSelected) View.VISIBLE else View.GONE
            // Editable rows show a delete icon and label; the others show an add icon with the
            // edit label.
            if (item.isEditable) {
                binding.trailingImage.setImageResource(R.drawable.ic_delete)
                binding.titleText.setText(R.string.delete)
            } else {
                binding.trailingImage.setImageResource(R.drawable.ic_add)
                binding.titleText.setText(R.string.edit)
            }
            // The listener is replaced on each bind, so a recycled view reports its current
            // planner id.
            itemView.setOnClickListener { onPlannerClick?.invoke(item.plannerId) }
        }
    }

    /**
     * The base row carries only a type tag, which the diff callback checks before casting.
     */
    private open class PlannerRow(val type: Int) {
        companion object {
            const val TYPE_PLANNER = 0
        }
    }

    private class PlannerItem(
        val plannerId: String,
        val name: String,
        val isSelected: Boolean,
        val isEditable: Boolean
    ) : PlannerRow(PlannerRow.TYPE_PLANNER)

    /**
     * Rows are the same item when their planner ids match; a failed cast gives null on one side
     * and a mismatch.
     */
    private inner class PlannerDiffCallback : DiffUtil.ItemCallback<PlannerRow>() {
        override fun areItemsTheSame(oldItem: PlannerRow, newItem: PlannerRow): Boolean {
            if (oldItem.type != newItem.type) return false
            return when (oldItem.type) {
                PlannerRow.TYPE_PLANNER -> {
                    val oldPlanner = oldItem as? PlannerItem
                    val newPlanner = newItem as? PlannerItem
                    oldPlanner?.plannerId == newPlanner?.plannerId
                }
                else -> false
            }
        }

        /**
         * A change in name, editability or selection rebinds the row. For example, moving the
         * selection rebinds both the old and the new selected planner.
         */
        override fun areContentsTheSame(oldItem: PlannerRow, newItem: PlannerRow): Boolean {
            if (oldItem.type != newItem.type) return false
            return when (oldItem.type) {
                PlannerRow.TYPE_PLANNER -> {
                    val oldPlanner = oldItem as? PlannerItem
                    val newPlanner = newItem as? PlannerItem
                    oldPlanner?.name == newPlanner?.name &&
                            oldPlanner?.isEditable == newPlanner?.isEditable &&
                            oldPlanner?.isSelected == newPlanner?.isSelected
                }
                else -> false
            }
        }
    }
}
