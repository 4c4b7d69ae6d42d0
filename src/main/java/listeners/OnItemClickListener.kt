package listeners

import android.os.Bundle

/** Told which list item was tapped, by the item's data. */
fun interface OnItemClickListener {
    fun onItemClick(item: Bundle?)
}
