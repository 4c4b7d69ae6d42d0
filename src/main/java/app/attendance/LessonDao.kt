/*
 * Reads and writes lessons stored in Realm and hands them out as plain Lesson values, either once
 * through suspend functions or continuously through LiveData. Each one-shot call suspends with
 * suspendCoroutine and passes a small Realm.Transaction object to executeTransactionAsync. That
 * object runs the query or write, converts RealmLesson rows with toLesson, and resumes the caller
 * with the result. Live queries are callable objects handed to switchRealm, which map asynchronous
 * RealmResults into Lesson data. Writes wrap each Lesson in a RealmLesson together with userId
 * from the RealmDao base.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.RealmLesson
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Lesson
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LessonDao : RealmDao {

    /**
     * Both constructors pass their arguments straight to RealmDao: either a RealmManager, or an
     * open Realm with an optional partition key.
     */
    constructor(realmApp: RealmManager) : super(realmApp)

    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * The coroutine stays suspended until GetLessonTransaction calls resume, and it resumes with
     * null when no row matches both ids.
     */
    suspend fun getLesson(timetableId: String, lessonId: String): Lesson? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            GetLessonTransaction(
                cont,
                timetableId,
                lessonId
            )
        )
    }

    private class GetLessonTransaction(
        private val cont: Continuation<Lesson?>,
        private val timetableId: String,
        private val lessonId: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Both the lesson id and its timetable link must match, so a lesson id filed under
            // another timetable yields null.
            val result = realm.where(RealmLesson::class.java)
                .equalTo("timetable._id", timetableId)
                .equalTo("_id", lessonId)
                .findAll()
                .firstOrNull()
                ?.toLesson()
            cont.resume(result)
        }
    }

    fun getLiveLesson(timetableId: String, lessonId: String) =
        switchRealm(LiveLessonQuery(lessonId, timetableId))

    /**
     * The parameter order here is lessonId then timetableId, the reverse of getLiveLesson, and the
     * call above passes them in this order.
     */
    private class LiveLessonQuery(
        private val lessonId: String,
        private val timetableId: String
    ) : (Realm) -> LiveData<Lesson?> {
        override fun invoke(realm: Realm): LiveData<Lesson?> {
            // findAllAsync returns at once and fills in later. Each update to the results goes
            // through map, so the LiveData emits the first match, or null while the set is empty.
            val liveData =
                realm.where(RealmLesson::class.java)
                    .equalTo("_id", lessonId)
                    .equalTo("timetable._id", timetableId)
                    .findAllAsync()
            return liveData.toRealmResults()
                .map { FirstLessonMapper.firstLesson(it) }
        }

        private object FirstLessonMapper {
            fun firstLesson(list: List<RealmLesson>) =
                list.firstOrNull()?.toLesson()
        }
    }

    suspend fun getLessonsByTimetable(timetableId: String): List<Lesson> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            GetLessonsByTimetableTransaction(
                cont,
                timetableId
            )
        )
    }

    private class GetLessonsByTimetableTransaction(
        private val cont: Continuation<List<Lesson>>,
        private val timetableId: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // This returns every lesson whose timetable link has the given id, and an unknown id
            // gives an empty list.
            val result = realm.where(RealmLesson::class.java)
                .equalTo("timetable._id", timetableId)
                .findAll()
                .map { it.toLesson() }
            cont.resume(result)
        }
    }

    // Lessons belonging to any of the given timetable ids
    suspend fun getLessonsByIds(ids: List<String>): List<Lesson> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            GetLessonsByIdsTransaction(
                cont,
                ids
            )
        )
    }

    private class GetLessonsByIdsTransaction(
        private val cont: Continuation<List<Lesson>>,
        private val ids: List<String>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // The in filter keeps a lesson if its timetable id equals any entry, so ids [a, b]
            // returns the lessons of both timetables. Repeated ids do not repeat lessons.
            val result = realm.where(RealmLesson::class.java)
                .`in`("timetable._id", ids.toTypedArray())
                .findAll()
                .map { it.toLesson() }
            cont.resume(result)
        }
    }

    suspend fun getAllLessons(): List<Lesson> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            GetAllLessonsTransaction(
                cont
            )
        )
    }

    private class GetAllLessonsTransaction(private val cont: Continuation<List<Lesson>>) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // There is no filter here, so every stored lesson is converted, and the cost grows
            // with the whole table.
            val result = realm.where(RealmLesson::class.java)
                .findAll()
                .map { it.toLesson() }
            cont.resume(result)
        }
    }

    fun getLiveLessons(timetableId: String) = switchRealm(LiveLessonsQuery(timetableId))

    private class LiveLessonsQuery(private val timetableId: String) : (Realm) -> LiveData<List<Lesson>> {
        override fun invoke(realm: Realm): LiveData<List<Lesson>> {
            val liveData = realm.where(RealmLesson::class.java)
                    .equalTo("timetable._id", timetableId)
                        .findAllAsync()
            // Every change to the async results runs toLessonList again and emits a fresh list of
            // converted lessons.
            return liveData.toRealmResults()
                .map { LessonListMapper.toLessonList(it) }
        }
        private object LessonListMapper {
            fun toLessonList(list: List<RealmLesson>) =
                list.map { it.toLesson() }
        }
    }

    // Resumes with the lesson id, or null when the primary key already exists
    suspend fun insertLesson(lesson: Lesson): String? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            InsertLessonSafeTransaction(
                lesson,
                cont
            )
        )
    }

    private inner class InsertLessonSafeTransaction(
        private val lesson: Lesson,
        private val cont: Continuation<String?>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            try {
                // insertOrUpdate overwrites a row with the same primary key rather than adding a
                // second one. userId from the base class goes into each new RealmLesson.
                realm.insertOrUpdate(RealmLesson(lesson, userId))
                cont.resume(lesson.id)
            } catch (sqe: RealmPrimaryKeyConstraintException) {
                Log.e(
                    "LessonDao",
                    "Failed to insert Lesson",
                    sqe
                )
                cont.resume(null)
            }
        }
    }

    suspend fun insertLessons(lessons: List<Lesson>): List<String> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync(
            InsertLessonsTransaction(
                lessons,
                cont
            )
        )
    }

    private inner class InsertLessonsTransaction(
        private val lessons: List<Lesson>,
        private val cont: Continuation<List<String>>) : Realm.Transaction {
        override fun execute(realm: Realm) {
            try {
                // All lessons are written with a single insertOrUpdate call inside this one
                // transaction. On a key clash the caller gets an empty list, not the ids.
                val realmLessons = lessons.map { lesson -> RealmLesson(lesson, userId) }
                realm.insertOrUpdate(realmLessons)
                // Ids come back in input order, one per lesson, with duplicates kept. For example,
                // two lessons with id x give [x, x].
                cont.resume(lessons.map { it.id })
            } catch (sqe: RealmPrimaryKeyConstraintException) {
                Log.e(
                    "LessonDao",
                    "Failed to insert Lesson",
                    sqe
                )
                cont.resume(emptyList())
            }
        }
    }

    // Resumes with 1 if a lesson with the same id existed and was written, else 0
    suspend fun updateLesson(lesson: Lesson): Int =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(
                UpdateLessonTransaction(
                    lesson,
                    cont
                )
            )
        }

    private inner class UpdateLessonTransaction(
        private val lesson: Lesson,
        private val cont: Continuation<Int>) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // The count check makes this an update only, so a lesson whose id is not stored yet is
            // never created. An unknown id resumes with 0 and writes nothing. Only _id is matched,
            // not the timetable.
            val count = realm.where(RealmLesson::class.java)
                .equalTo("_id", lesson.id)
                .count()
            if (count > 0) {
                realm.insertOrUpdate(RealmLesson(lesson, userId))
                cont.resume(1)
            } else
                cont.resume(0)
        }
    }

    /**
     * This resumes with true when a row with the lesson's id was found and handed to deleteLesson,
     * and false when none matched.
     */
    suspend fun deleteLesson(lesson: Lesson): Boolean =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(
                InsertLessonTransaction(
                    lesson,
                    cont
                )
            )
        }

    private class InsertLessonTransaction(
        private val lesson: Lesson,
        private val cont: Continuation<Boolean>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // findFirst gives null when no row has this id, and only the id is compared.
            val realmLesson = realm.where(RealmLesson::class.java)
                .equalTo("_id", lesson.id)
                .findFirst()

            // The safe call skips deleteLesson when nothing matched. The null check below then
            // reports whether anything was removed.
            realmLesson?.deleteLesson()

            cont.resume(realmLesson != null)
        }

    }
}
