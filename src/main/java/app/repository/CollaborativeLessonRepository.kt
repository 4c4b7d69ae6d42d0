/*
 * Keeps lessons in two stores: plain Lesson records go through the local LessonDao, and
 * collaborative lessons go to Firestore under collaborativeTimetables/{timetable
 * id}/collaborativeLessons, with each lesson's occurrences in a collaborativeLessonOccurrences
 * subcollection. Each local insert, update or delete calls scheduleOneTimeNotification after the
 * DAO returns. Collaborative writes put the lesson and its occurrences into one WriteBatch so they
 * commit together, and each occurrence is given its parent lesson id before it is turned into a
 * map. Collaborative methods return false, null or an empty list when the lesson has no timetable
 * id or when building the writes throws.
 */
package app.repository

import android.content.Context
import android.util.Log
import app.attendance.LessonDao
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import com.google.firebase.firestore.firestore
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.realm.Lesson

class CollaborativeLessonRepository(
    context: Context,
    private val lessonDao: LessonDao
) : BaseRepository(context) {
    companion object {
        private val TAG = CollaborativeLessonRepository::class.simpleName

        /**
         * Adds a set for each lesson and its occurrences to the caller's batch and appends each
         * generated lesson id to insertedIds; nothing is written until the batch is committed.
         */
        private fun addLessonBatch(
            lessonWithOccurrences: List<CollaborativeLessonWithOccurrences>,
            db: FirebaseFirestore,
            insertedIds: MutableList<String>,
            batch: WriteBatch
        ) {
            for ((lesson, occurrences) in lessonWithOccurrences) {
                val lt = lesson.timetable
                // Lessons with no timetable id are skipped and get no entry in insertedIds, so
                // insertedIds can be shorter than the input and its positions may not match it.
                val lid =  lt?.id ?: continue
                val lessonRef = db.collection("collaborativeTimetables").document(lid).collection("collaborativeLessons").document()
                batch.set(lessonRef, lesson.toMap())
                val lessonId = lessonRef.id
                val occurrencesRef = lessonRef.collection("collaborativeLessonOccurrences")

                for (occurrence in occurrences) {
                    // This changes the caller's occurrence objects, so they keep the new lesson id
                    // after the call.
                    occurrence.lessonId = lessonId
                    batch.set(occurrencesRef.document(), occurrence.toMap(lid))
                }
                insertedIds.add(lessonId)
            }
        }
    }

    init {
        Firebase.auth.addAuthStateListener {
            onAuthChanged(it)
        }
    }

    private fun onAuthChanged(firebaseAuth: FirebaseAuth) {
    }

    /**
     * Returns false only when the lesson has no timetable id or building the delete throws.
     */
    fun deleteCollaborativeLesson(lesson: CollaborativeLesson): Boolean {
        val tid = lesson.timetable?.id ?: return false

        return try {
            Firebase.firestore.collection("collaborativeTimetables")
                .document(tid)
                .collection("collaborativeLessons")
                .document(lesson.id)
                .delete()
            true
        } catch (ex: Exception) {
            Log.e(TAG, "Error deleting collaborative lesson", ex)
            false
        }
    }

    suspend fun removeLesson(lesson: Lesson): Boolean {
        val result = lessonDao.deleteLesson(lesson)
        scheduleOneTimeNotification()
        return result
    }

    suspend fun getAllLessons(): List<Lesson> {
        return lessonDao.getAllLessons()
    }

    suspend fun findLesson(timetableId: String, lessonId: String): Lesson? {
        return lessonDao.getLesson(timetableId, lessonId)
    }

    suspend fun getLessonsByTimetable(tid: String): List<Lesson> {
        return lessonDao.getLessonsByTimetable(tid)
    }

    suspend fun updateLessons(lids: List<String>): List<Lesson> {
        return lessonDao.getLessonsByIds(lids)
    }

    suspend fun insertLesson(lesson: Lesson): String? {
        val result = lessonDao.insertLesson(lesson)
        scheduleOneTimeNotification()
        return result
    }

    suspend fun insertLessons(lessons: List<Lesson>): List<String> {
        val result = lessonDao.insertLessons(lessons)
        scheduleOneTimeNotification()
        return result
    }

    fun insertCollaborativeLesson(
        lesson: CollaborativeLesson,
        occurrences: List<CollaborativeLessonOccurrence>
    ): String? {
        // Without a timetable id there is no parent path, so null is returned and nothing is
        // written.
        val tid = lesson.timetable?.id ?: return null
        val lv = lesson.toMap()

        return try {
            val db = Firebase.firestore
            val lessonRef = db.collection("collaborativeTimetables")
                .document(tid)
                .collection("collaborativeLessons")
                .document()

            val batch = db.batch()
            batch.set(lessonRef, lv)
            val lessonId = lessonRef.id

            val occurrencesRef = lessonRef.collection("collaborativeLessonOccurrences")
            for (collaborativeOccurrence in occurrences) {
                // Occurrences are stamped before toMap(tid) so the serialized map carries the
                // lesson's generated id.
                collaborativeOccurrence.lessonId = lessonId
                val occurrence = collaborativeOccurrence.toMap(tid)
                batch.set(occurrencesRef.document(), occurrence)
            }
            batch.commit()
            // Returns the same auto id that the batch uses for the lesson document.
            lessonRef.id
        } catch (ex: Exception) {
            Log.e(TAG, "Error inserting collaborative lesson", ex)
            null
        }
    }

    fun insertCollaborativeLessons(
        lessonWithOccurrences: List<CollaborativeLessonWithOccurrences>
    ): List<String> {
        val db = Firebase.firestore
        val insertedIds = mutableListOf<String>()

        try {
            // runBatch runs the block on a fresh WriteBatch and then commits it, so insertedIds is
            // already filled when this call returns.
            db.runBatch {
                addLessonBatch(lessonWithOccurrences, db, insertedIds, it)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Error inserting collaborative lessons", ex)
            return listOf()
        }
        return insertedIds
    }

    fun getLessonLiveData(timetableId: String, lessonId: String) =
        lessonDao.getLiveLesson(timetableId, lessonId)

    fun getLessonsLiveData(timetableId: String) =
        lessonDao.getLiveLessons(timetableId)

    suspend fun updateExistingLesson(lesson: Lesson): Boolean {
        val result = lessonDao.updateLesson(lesson)
        // The DAO result is treated as a row count: 1 gives true and 0 gives false, but the
        // notification is scheduled in both cases.
        val updated = result.toInt() > 0
        scheduleOneTimeNotification()
        return updated
    }

    /**
     * existingOccurrencesIds are the occurrence ids already stored for this lesson, and each
     * occurrence's id decides which document it writes.
     */
    fun updateCollaborativeLesson(
        lesson: CollaborativeLesson,
        occurrences: List<CollaborativeLessonOccurrence>,
        existingOccurrencesIds: List<String>
    ): Boolean {
        val lt = lesson.timetable
        val tid = lt?.id ?: return false

        return try {
            val db = Firebase.firestore

            val lessonRef =
                db.collection("collaborativeTimetables")
                    .document(tid)
                    .collection("collaborativeLessons")
                    .document(lesson.id)

            val occurrencesRef = lessonRef.collection("collaborativeLessonOccurrences")
            // For example, existing ids [a, b, c] and occurrence ids [a, c, d] give toBeDeleted =
            // [b], while a, c and d are written below.
            val remoteIds = occurrences.map { it.id }

            // Existing occurrences that are no longer part of the lesson get deleted
            val toBeDeleted = existingOccurrencesIds.filter { !remoteIds.contains(it) }

            val batch = db.batch()
            // update, unlike set, needs the lesson document to exist already and changes only the
            // fields in the map.
            batch.update(lessonRef, lesson.toMap())

            for (collaborativeOccurrence in occurrences) {
                collaborativeOccurrence.lessonId = lesson.id
                val occurrence = collaborativeOccurrence.toMap(tid)
                // Merge keeps the fields of an existing occurrence document that are absent from
                // the map, and it creates the document when the id is new.
                batch.set(
                    occurrencesRef.document(collaborativeOccurrence.id),
                    occurrence,
                    SetOptions.merge()
                )
            }

            // The deletes share the same batch as the writes above, so the lesson update, upserts
            // and removals commit together.
            for (oid in toBeDeleted) {
                batch.delete(occurrencesRef.document(oid))
            }
            batch.commit()
            true
        } catch (ex: Exception) {
            Log.e(TAG, "Error updating collaborative lesson", ex)
            false
        }
    }

    /**
     * Pairs a lesson with its occurrences as input for insertCollaborativeLessons; destructuring
     * in addLessonBatch depends on this field order.
     */
    data class CollaborativeLessonWithOccurrences(
        val lesson: CollaborativeLesson,
        val occurrences: List<CollaborativeLessonOccurrence>
    )
}
