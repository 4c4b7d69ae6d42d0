/*
 * Keeps view listeners in insertion order; duplicates are kept, and remove deletes only the first
 * matching entry.
 */
package viewtags

internal class ListenerList {
    private val listeners = ArrayList<ViewListener>()

    fun add(listener: ViewListener) {
        listeners.add(listener)
    }

    fun remove(listener: ViewListener) {
        listeners.remove(listener)
    }
}
