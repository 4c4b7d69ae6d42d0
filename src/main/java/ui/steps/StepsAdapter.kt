/*
 * Shows a list of event steps followed by one add-row footer in a RecyclerView. submitSteps wraps
 * each step in a StepItem and appends an empty footer item. AsyncListDiffer diffs this list
 * against the previous one using StepDiffCallback, and its currentList drives the item count, view
 * types and binding. User actions are only reported through the nullable callbacks, keyed by step
 * id.
 */
package ui.steps

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.R
import app.billing.EventStepWithId
import app.databinding.IconTextItemBinding
import app.databinding.LinearItemBinding
import app.livedata.ThemeUtils
import java.time.LocalDateTime
import view.extensions.ImageTint

class StepsAdapter(private val context: Context) :
    RecyclerView.Adapter<StepsAdapter.BaseViewHolder>() {

    companion object

    private fun resolveAccentColor(): Int =
        ThemeUtils.resolveThemeAttribute(context, R.attr.colorPrimary)

    private fun resolveSecondaryColor(): Int =
        ThemeUtils.resolveThemeAttribute(context, R.attr.colorOnSurfaceVariant)

    var onAddClick: (() -> Unit)? = null
    var onRemoveClick: ((String) -> Unit)? = null
    var onRowClick: ((String) -> Unit)? = null
    var onCompletionChanged: ((String, LocalDateTime?) -> Unit)? = null

    /**
     * Its list is empty until the first submitSteps call, so nothing is shown, not even the
     * footer; currentList changes only once the diff is applied.
     */
    private val differ: AsyncListDiffer<StepItem> =
        AsyncListDiffer(this, StepDiffCallback())

    /**
     * Checked on every footer click; if it is null or returns false, the click is ignored and
     * onAddClick is not called.
     */
    var isAddEnabled: (() -> Boolean)? = null

    abstract inner class BaseViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    private inner class StepViewHolder(private val binding: LinearItemBinding) :
        BaseViewHolder(binding.root) {

        fun bind(stepWithId: EventStepWithId) {
            binding.root.setOnClickListener {
                onRowClick?.invoke(
                    stepWithId.id
                )
            }

            binding.text.text = stepWithId.step.title

            // Rows are recycled, so the strike-through must be cleared for incomplete steps as
            // well as set for completed ones.
            if (stepWithId.step.completedOn != null)
                binding.text.paintFlags =
                    binding.text.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            else
                binding.text.paintFlags =
                    binding.text.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            // Apply tint to the left icon based on completedOn status
            val leftIcon = binding.leftIcon
            // Tapping the circle toggles completion: a completed step reports null and an
            // incomplete one reports the current time. The row changes only after new steps are
            // submitted.
            if (stepWithId.step.completedOn != null) {
                leftIcon.setImageResource(R.drawable.ic_circle_checked_24)
                ImageTint.tint(leftIcon, resolveSecondaryColor())
                leftIcon.setOnClickListener {
                    onCompletionChanged?.invoke(
                        stepWithId.id, null
                    )
                }
            } else {
                leftIcon.setImageResource(R.drawable.ic_circle_check_off_24)
                ImageTint.tint(leftIcon, resolveAccentColor())
                leftIcon.setOnClickListener {
                    onCompletionChanged?.invoke(
                        stepWithId.id, LocalDateTime.now()
                    )
                }
            }

            val rightIcon = binding.rightIcon
            rightIcon.setOnClickListener {
                onRemoveClick?.invoke(
                    stepWithId.id
                )
            }
        }
    }

    private inner class FooterViewHolder(private val binding: IconTextItemBinding) :
        BaseViewHolder(binding.root) {

        fun bind() {
            binding.root.setOnClickListener {
                // Adding is only allowed when the enable check passes
                if (isAddEnabled?.invoke() == true) onAddClick?.invoke()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // Type 1 is the footer; any other value, including 0, builds a step row.
        return if (viewType == 1) {
            val binding = IconTextItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            FooterViewHolder(binding)
        } else {
            val binding = LinearItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            StepViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is StepViewHolder -> {
                val step =
                    differ.currentList[position]
                // A StepViewHolder is only created for type 0, which is returned only when step is
                // non-null.
                step.step?.let { holder.bind(it) }
            }

            is FooterViewHolder -> holder.bind()
        }
    }

    /**
     * For example, two steps give three items: positions 0 and 1 are type 0, and position 2, the
     * footer, is type 1. An empty input still yields the footer as the only item.
     */
    fun submitSteps(steps: List<EventStepWithId>) {
        differ.submitList(
            steps.map { StepItem(it) }
                .toMutableList()
                .apply { add(StepItem()) })
    }

    override fun getItemCount() = differ.currentList.size

    /**
     * Positions outside currentList fall back to the footer type.
     */
    override fun getItemViewType(position: Int): Int =
        differ.currentList.getOrNull(position)?.getViewType() ?: 1

    /**
     * Holds either a step or, when step is null, the footer marker; the view type is derived from
     * that nullness.
     */
    private class StepItem(val step: EventStepWithId? = null) {
        fun getViewType(): Int = if (step != null) 0 else 1
    }

    private class StepDiffCallback : DiffUtil.ItemCallback<StepItem>() {
        override fun areItemsTheSame(
            oldItem: StepItem,
            newItem: StepItem
        ): Boolean {
            if (oldItem.getViewType() != newItem.getViewType())
                return false

            // Each submitted list has exactly one footer, so any two footers match and the footer
            // keeps its place across updates.
            if (oldItem.getViewType() == 1)
                return true

            return oldItem.step?.id == newItem.step?.id
        }

        override fun areContentsTheSame(
            oldItem: StepItem,
            newItem: StepItem
        ): Boolean {
            if (oldItem.getViewType() != newItem.getViewType())
                return false

            if (oldItem.getViewType() == 1)
                return true

            // Only the title and whether completedOn is set are compared. Changing one non-null
            // completion time to another counts as unchanged and does not rebind the row.
            return oldItem.step?.step?.title == newItem.step?.step?.title &&
                    (
                            oldItem.step?.step?.completedOn == null
                                    && newItem.step?.step?.completedOn == null
                                    ||
                                    (oldItem.step?.step?.completedOn != null
                                            &&
                                            newItem.step?.step?.completedOn != null)
                            )
        }
    }
}
