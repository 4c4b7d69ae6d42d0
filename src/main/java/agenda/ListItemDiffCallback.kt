/*
 * Tells DiffUtil whether two list rows are the same row and whether its visible content changed.
 * Both checks first reject rows of different types, then compare by subtype: spacers, date
 * headers, events and footers.
 */
package agenda

import androidx.recyclerview.widget.DiffUtil

class ListItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {

    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        if (oldItem.type != newItem.type) return false

        // Any two spacers count as the same row; their sizes are compared only in
        // areContentsTheSame.
        if (oldItem is SpacerItem && newItem is SpacerItem) {
            return true
        }

        if (oldItem is DateHeaderItem && newItem is DateHeaderItem) {
            return oldItem.date == newItem.date
        }

        if (oldItem is EventItem && newItem is EventItem) {
            return oldItem.event.id == newItem.event.id
        }

        if (oldItem is FooterItem && newItem is FooterItem) {
            return oldItem.isSameItem(newItem)
        }

        // Other subtypes never match, so DiffUtil removes and reinserts them.
        return false
    }

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        if (oldItem.type != newItem.type) return false

        if (oldItem is SpacerItem && newItem is SpacerItem) {
            return oldItem.isLarge == newItem.isLarge && oldItem.height == newItem.height
        }

        // For headers only the presence of events matters, not their exact count
        if (oldItem is DateHeaderItem && newItem is DateHeaderItem) {
            return oldItem.date == newItem.date && (oldItem.count > 0) == (newItem.count > 0)
        }

        if (oldItem is EventItem && newItem is EventItem) {
            // The completed and important flags are item fields separate from the event, so they
            // are compared as well.
            return oldItem.event == newItem.event &&
                    oldItem.isImportant == newItem.isImportant &&
                    oldItem.isCompleted == newItem.isCompleted
        }

        if (oldItem is FooterItem && newItem is FooterItem) {
            return oldItem.isSameContent(newItem)
        }

        // Unmatched subtypes are treated as unchanged.
        return true
    }
}
