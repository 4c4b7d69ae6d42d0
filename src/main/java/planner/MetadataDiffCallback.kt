/*
 * Matches Metadata rows for AsyncListDiffer: both checks require the same viewType and an equal
 * EventField, so a changed field is diffed as a removal plus an insertion, never an update.
 */
package planner

import androidx.recyclerview.widget.DiffUtil

class MetadataDiffCallback : DiffUtil.ItemCallback<Metadata>() {
    override fun areItemsTheSame(oldItem: Metadata, newItem: Metadata): Boolean {
        return oldItem.viewType == newItem.viewType && oldItem.item == newItem.item
    }

    override fun areContentsTheSame(oldItem: Metadata, newItem: Metadata): Boolean {
        return oldItem.viewType == newItem.viewType && oldItem.item == newItem.item
    }
}
