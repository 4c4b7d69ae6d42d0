/*
 * Keeps a timetable id and, on demand, turns it into the repository's createInvitation result;
 * setTimetableId must run before loadTimetable.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.repository.CollaborativeRepository

class CollaborativeTimetableViewModel(
    application: Application,
    private val collaborativeTimetableRepository: CollaborativeRepository,
) : AndroidViewModel(application) {
    private var timetableId: String? = null

    suspend fun loadTimetable(): String? {
        // With no id set yet, this returns null without calling the repository.
        val timetableId = timetableId ?: return null

        return collaborativeTimetableRepository.createInvitation(timetableId)
    }

    fun setTimetableId(timetableId: String) {
        this.timetableId = timetableId
    }

    companion object {
        private val TAG = CollaborativeTimetableViewModel::class.simpleName
    }
}
