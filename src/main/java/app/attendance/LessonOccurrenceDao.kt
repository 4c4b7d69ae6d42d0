/*
 * Provides suspend functions and one LiveData stream over lesson occurrences stored in Realm. Each
 * suspend function wraps a private Realm.Transaction class in suspendCoroutine and hands it to
 * executeTransactionAsync. The transaction runs the query or write, converts records to
 * LessonOccurrence values and resumes the caller's continuation from inside execute. Writes link
 * each new record to a stored RealmLesson and stamp it with the DAO's userId, so the DAO itself is
 * passed into the write transactions. The timetable stream is built by a function object given to
 * switchRealm rather than by a transaction.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.LessonOccurrenceRecord
import app.data.realm.RealmLesson
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.LessonOccurrence
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class LessonOccurrenceDao: RealmDao {

    constructor(realmApp: RealmManager): super(realmApp)
    constructor(realm: Realm, partitionKey: String?): super(realm, partitionKey)

    /**
     * Resumes with every stored record mapped to LessonOccurrence, so an empty store gives an
     * empty list.
     */
    suspend fun  getAllIds() : List<LessonOccurrence> = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(LoadAllIdsTransaction(continuation))
    }

    /**
     * Resumes with null when no record has this _id.
     */
    suspend fun  getById(id: String) : LessonOccurrence? = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(FindByIdTransaction(continuation, id))
    }

    /**
     * Find all occurrences associated with a lesson
     * */
    suspend fun getByLessonId(lessonId: String): List<LessonOccurrence> = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(FindByLessonIdTransaction(continuation, lessonId))
    }

    /**
     * An empty id list resumes with an empty list without running a query.
     */
    suspend fun getByLessonIds(lessonIds: List<String>): List<LessonOccurrence> = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(FindByLessonIdsTransaction(continuation, lessonIds))
    }

    /**
     * Resumes with the ids of all given occurrences once the insert succeeds, or with an empty
     * list when a primary key clashes.
     */
    suspend fun insertOccurrences(occurrences: List<LessonOccurrence>) : List<String> = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(InsertOccurrencesTransaction(occurrences, continuation, this))
    }

    /**
     * Unlike the other members this does not suspend; the returned LiveData follows the async
     * query built by QueryByTimetableTransaction.
     */
    fun observeByTimetable(timetableId: String) : LiveData<List<LessonOccurrence>> {
        return this.switchRealm(QueryByTimetableTransaction(timetableId))
    }

    /**
     * Resumes false when no lesson matches timetableId or a primary key clashes, and true once the
     * new records are inserted.
     */
    suspend fun replaceOccurrences(timetableId: String, occurrences: List<LessonOccurrence>) : Boolean = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(ReplaceOccurrencesTransaction(timetableId, continuation, occurrences, this))
    }

    /**
     * Resumes with the number of records written: 1 when the occurrence was already stored and its
     * lesson exists, otherwise 0.
     */
    suspend fun insertOccurrence(occurrence: LessonOccurrence) : Int = suspendCoroutine { continuation ->
        getRealm().executeTransactionAsync(InsertOccurrenceTransaction(occurrence, continuation, this))
    }

    companion object

    private class LoadAllIdsTransaction(
        private val continuation: Continuation<List<LessonOccurrence>>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Mapping happens inside execute, while the transaction's Realm that holds these
            // results is still open.
            val results = realm.where(LessonOccurrenceRecord::class.java).findAll()
            continuation.resumeWith(
                Result.success(
                    results.map(LessonOccurrenceRecord::toLessonOccurrence)
                )
            )
        }
    }

    private class FindByIdTransaction(
        private val continuation: Continuation<LessonOccurrence?>,
        private val id: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // findFirst yields null for no match, and that null passes straight through as the
            // result.
            val results = realm.where(LessonOccurrenceRecord::class.java)
                .equalTo("_id", id)
                .findFirst()
            continuation.resumeWith(
                Result.success(results?.toLessonOccurrence())
            )
        }
    }

    private class FindByLessonIdTransaction(
        private val continuation: Continuation<List<LessonOccurrence>>,
        private val lessonId: String
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // The field path follows the record's lesson link and compares the linked lesson's
            // _id.
            val results = realm.where(LessonOccurrenceRecord::class.java)
                .equalTo("lesson._id", lessonId)
                .findAll()
            continuation.resumeWith(
                Result.success(results.map(LessonOccurrenceRecord::toLessonOccurrence))
            )
        }

    }

    private class FindByLessonIdsTransaction(
        private val continuation: Continuation<List<LessonOccurrence>>,
        private val lessonIds: List<String>
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Realm rejects an empty 'in', so no lesson ids look nothing up.
            val results = if (lessonIds.isEmpty()) emptyList() else realm.where(LessonOccurrenceRecord::class.java)
                .`in`("lesson._id", lessonIds.toTypedArray())
                .findAll()

            continuation.resumeWith(Result.success(
                results.map(LessonOccurrenceRecord::toLessonOccurrence)
            ))
        }
    }

    private class InsertOccurrencesTransaction(
        private val occurrences: List<LessonOccurrence>,
        private val continuation: Continuation<List<String>>,
        private val dao: RealmDao
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Example: occurrences with lesson ids A, A and null give the array [A]; the
            // occurrence without an id is dropped further down.
            val lessonIds = occurrences
                .mapNotNull { it.lessonId }
                .distinct()
                .toTypedArray()

            // Grouping gives a list per id; the lookup below takes the first entry. Realm rejects
            // an empty 'in', so occurrences without lesson ids look nothing up.
            val lessonsById = if (lessonIds.isEmpty()) emptyMap() else realm.where(RealmLesson::class.java)
                .`in`("_id", lessonIds)
                .findAll()
                .groupBy { it.id }

            // Occurrences whose lesson is not stored are skipped
            val records: List<LessonOccurrenceRecord> = occurrences.mapNotNull { occurrence ->
                val parentLesson = occurrence.lessonId
                    ?.let { lessonsById[it]?.firstOrNull() }
                    ?: return@mapNotNull null

                // Each record gets the DAO's userId and the lesson found in the lookup above.
                LessonOccurrenceRecord(occurrence, dao.userId).also { record ->
                    record.lesson = parentLesson
                }
            }

            // The exception is caught inside execute, so the caller gets an empty list instead of
            // a failed coroutine.
            try {
                realm.insert(records)
                continuation.resumeWith(Result.success(occurrences.map { it.id }))
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("LessonOccurrenceDao", "Failed to insert LessonOccurrence", e)
                continuation.resumeWith(Result.success(listOf()))
            }

        }

    }

    private class QueryByTimetableTransaction(
        private val timetableId: String
    ): (Realm) -> LiveData<List<LessonOccurrence>> {

        override fun invoke(realm: Realm) = query(realm)

        /**
         * findAllAsync runs the query off the calling thread. Each delivered result set is mapped
         * to LessonOccurrence values through IdMapper.
         */
        fun query(realm: Realm): LiveData<List<LessonOccurrence>> =
            realm
                .where(LessonOccurrenceRecord::class.java)
                .equalTo("lesson.timetable._id", timetableId)
                .findAllAsync()
                .toRealmResults()
                .map(IdMapper::toIds)

        /**
         * Holds the mapping function so that map can take a function reference.
         */
        private object IdMapper {
            fun toIds(it: List<LessonOccurrenceRecord>) = it.map { it.toLessonOccurrence() }
        }
    }

    private class ReplaceOccurrencesTransaction(
        private val timetableId: String,
        private val continuation: Continuation<Boolean>,
        private val occurrences: List<LessonOccurrence>,
        private val dao: RealmDao
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // Records are deleted before the lesson lookup. A normal return from execute commits
            // the transaction, so this delete stands even when false is returned below.
            realm.where(LessonOccurrenceRecord::class.java)
                .equalTo("lesson._id", timetableId)
                .findAll()
                .deleteAllFromRealm()

            val parentLesson = realm.where(RealmLesson::class.java)
                .equalTo("_id", timetableId)
                .findFirst()

            if (parentLesson == null) {
                continuation.resumeWith(Result.success(false))
                return
            }

            // Every record is linked to the same lesson. A clashing primary key ends in false
            // rather than an exception reaching the caller.
            try {
                val records = occurrences.map { occurrence ->
                    LessonOccurrenceRecord(occurrence, dao.userId).also { record ->
                        record.lesson = parentLesson
                    }
                }
                realm.insert(records)
                continuation.resumeWith(Result.success(true))
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("LessonOccurrenceDao", "Failed to insert LessonOccurrence", e)
                continuation.resumeWith(Result.success(false))
            }
        }
    }

    private class InsertOccurrenceTransaction(
        private val occurrence: LessonOccurrence,
        private val continuation: Continuation<Int>,
        private val dao: RealmDao
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            // count checks for the record without loading it.
            val occurrenceExists = realm.where(LessonOccurrenceRecord::class.java)
                .equalTo("_id", occurrence.id)
                .count() > 0

            // Only an already stored occurrence is written
            if (!occurrenceExists) {
                continuation.resumeWith(Result.success(0))
                return
            }

            // The lesson is looked up by the occurrence's own lessonId.
            val parentLesson = realm.where(RealmLesson::class.java)
                .equalTo("_id", occurrence.lessonId)
                .findFirst()

            // A missing lesson writes nothing and resumes with 0.
            if (parentLesson == null) {
                continuation.resumeWith(Result.success(0))
                return
            }

            val record = LessonOccurrenceRecord(occurrence, dao.userId).also {
                it.lesson = parentLesson
            }
            // insertOrUpdate overwrites the stored record that has the same primary key.
            realm.insertOrUpdate(record)

            continuation.resumeWith(Result.success(1))
        }

    }
}
