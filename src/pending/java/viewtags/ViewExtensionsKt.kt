/*
 * Attaches a listener list and a boolean flag to views through view tags, so any view can carry
 * them without subclassing.
 */
package viewtags

import android.view.View
import androidx.core.view.ancestors

private val listenersTagKey = ViewTagIds.listenerHolderTag
private val booleanTagKey = ViewTagIds.flagTag

fun View.addListener(listener: ViewListener) {
    getOrCreateListeners().add(listener)
}

private fun View.getOrCreateListeners(): ListenerList {
    // Created lazily on first use and stored in the tag, so later calls on the same view reuse
    // that list.
    val listenerList = this.getTag(listenersTagKey) as ListenerList? ?: ListenerList().also {
        setTag(listenersTagKey, it)
    }
    return listenerList
}

/**
 * True only when the tag holds Boolean true; a missing tag or a value of any other type counts as
 * false.
 */
fun View.isFlagged() = this.getTag(booleanTagKey) as? Boolean == true

fun View.hasFlaggedAncestor(): Boolean {
    // Walks the parent chain, excluding the view itself; parents that are not Views are skipped.
    return this.ancestors.any {
        it is View && it.isFlagged()
    }
}

/**
 * If the view has no list yet, an empty one is created and stored before the removal.
 */
fun View.removeListener(listener: ViewListener) {
    getOrCreateListeners().remove(listener)
}
