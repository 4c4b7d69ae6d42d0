/*
 * Wraps local lesson-occurrence storage plus one Firestore write. Methods that insert or replace
 * occurrences call scheduleOneTimeNotification from BaseRepository after the DAO write, so
 * notifications follow the new data. Read and observe methods pass straight through to the DAO.
 * updateCollaborativeLessonOccurrence writes a shared occurrence to a nested Firestore document
 * instead of the DAO.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.attendance.LessonOccurrenceDao
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.realm.LessonOccurrence
import kotlinx.coroutines.tasks.await

class LessonOccurrenceRepository(
    context: Context,
    private val lessonOccurrenceDao: LessonOccurrenceDao
) : BaseRepository(context) {

    /**
     * Returns whatever getAllIds yields, not full occurrence objects.
     */
    suspend fun getAllLessonOccurrences() =
        lessonOccurrenceDao.getAllIds()

    suspend fun getLessonOccurrence(occurrenceId: String) =
        lessonOccurrenceDao.getById(occurrenceId)

    suspend fun getLessonOccurrencesForLesson(lessonId: String) =
        lessonOccurrenceDao.getByLessonId(lessonId)

    suspend fun getLessonOccurrencesForLessons(lessonIds: List<String>) =
        lessonOccurrenceDao.getByLessonIds(lessonIds)

    suspend fun insertLessonOccurrences(occurrences: List<LessonOccurrence>): List<String> {
        val ids = lessonOccurrenceDao.insertOccurrences(occurrences)

        // Scheduling runs after the insert finishes, even when the list was empty.
        scheduleOneTimeNotification()

        return ids
    }

    fun observeLessonOccurrences(timetableId: String) =
        lessonOccurrenceDao.observeByTimetable(timetableId)

    suspend fun replaceLessonOccurrences(
        timetableId: String,
        occurrences: List<LessonOccurrence>
    ): Boolean {
        val result = lessonOccurrenceDao.replaceOccurrences(timetableId, occurrences)

        // The notification is scheduled whether the replace succeeded or not.
        scheduleOneTimeNotification()

        return result
    }

    suspend fun saveLessonOccurrence(occurrence: LessonOccurrence): Boolean {
        val id = lessonOccurrenceDao.insertOccurrence(occurrence)

        scheduleOneTimeNotification()

        // Only an id above zero counts as a saved occurrence.
        return id > 0
    }

    suspend fun updateCollaborativeLessonOccurrence(
        timetableId: String,
        lessonOccurrence: CollaborativeLessonOccurrence
    ): Boolean {
        // Without a lessonId the document path cannot be built, so this returns false before any
        // network call.
        val lessonId = lessonOccurrence.lessonId ?: return false

        return try {
            // The path nests timetable, lesson, then occurrence. Firestore update fails if the
            // document does not exist, and await suspends until the write completes.
            Firebase.firestore
                .collection("collaborativeTimetables")
                .document(timetableId)
                .collection("collaborativeLessons")
                .document(lessonId)
                .collection("collaborativeLessonOccurrences")
                .document(lessonOccurrence.id)
                .update(lessonOccurrence.toMap(timetableId))
                .await()

            true
        } catch (e: Exception) {
            // Any failure is logged and reported as false rather than thrown to the caller.
            Log.e(TAG, "Error updating collaborative lesson occurrence", e)
            false
        }
    }

    companion object {
        private const val TAG = "LessonOccurrenceRepo"
    }
}
