package app.reminder.ui

import androidx.lifecycle.ViewModel

/**
 * The subtask AddSubtaskSheet edits: its id (null for a new one), title and done state, set by
 * resetForm or loadSubtask and read when the sheet's view is built and when it sends its result.
 */
class AddSubtaskViewModel : ViewModel() {
    var id: String? = null
        private set
    var title: String? = null
        private set
    var isDone: Boolean = false
        private set

    fun setId(id: String?) { this.id = id }

    fun setTitle(title: String?) { this.title = title }

    fun setDone(done: Boolean) { isDone = done }
}
