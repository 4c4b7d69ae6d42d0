/*
 * Stores and reads homework records in Realm for a planner, converting between the app's Homework
 * model and RealmHomework. Each one-shot read or write runs inside getRealm().executeTransaction
 * wrapped by suspendCoroutine, and the continuation is resumed from within the transaction block
 * with the computed result. The observe variants instead build a findAllAsync query through
 * switchRealm and map the live results to Homework lists. Every date range, live or one-shot, is
 * applied in memory after loading the planner's homework, and writes attach userId to each stored
 * RealmHomework.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.RealmHomework
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Homework
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.where
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Forwards either an explicit Realm with a nullable partition key, or a RealmManager, to the
 * RealmDao base constructor.
 */
class HomeworkDao : RealmDao {

    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    constructor(realmApp: RealmManager) : super(realmApp)

    companion object {

    }

    /**
     * Upserts by primary key and resumes with the homework's id. If Realm throws a primary key
     * constraint error, the failure is logged and null is returned instead.
     */
    suspend fun insertHomework(homework: Homework): String? = suspendCoroutine {
        getRealm().executeTransaction { r ->
            try {
                r.copyToRealmOrUpdate(RealmHomework(homework, userId))
                it.resume(homework.id)
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("HomeworkDao", "Failed to insert Homework", e)
                it.resume(null)
            }
        }
    }

    /**
     * Updates only an existing record, because the count query on _id decides. An unknown id
     * returns 0 and writes nothing, while a match overwrites the whole record and returns 1.
     */
    suspend fun updateHomework(homework: Homework): Int = suspendCoroutine {
        getRealm().executeTransaction { r ->
            if( r.where<RealmHomework>().equalTo("_id", homework.id).count() > 0){
                r.copyToRealmOrUpdate(RealmHomework(homework, userId))
                it.resume(1)
            } else {
                it.resume(0)
            }
        }
    }

    /**
     * Looks the record up by id rather than writing the passed object, so only startDateTime
     * changes, and a null time clears that field. Returns null when no record has the id,
     * otherwise the stored record converted back to Homework.
     */
    suspend fun completeHomework(homework: Homework, time: LocalDateTime?): Homework? = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val realmHomework: RealmHomework? = r
                .where<RealmHomework>()
                .equalTo("_id", homework.id)
                .findFirst()
            if(realmHomework == null) {
                it.resume(null)
            } else {
                realmHomework.startDateTime = time
                it.resume(r.copyToRealmOrUpdate(realmHomework).toHomework())
            }
        }
    }

    /**
     * Returns true only when a record with the id existed and was deleted. A missing id is not an
     * error and yields false.
     */
    suspend fun deleteHomework(homework: Homework): Boolean = suspendCoroutine { continuation ->
        getRealm().executeTransaction { r ->
            val result = r.where<RealmHomework>().equalTo("_id", homework.id).findFirst()
            result?.deleteFromRealm()
            continuation.resume(result != null)
        }
    }

    /**
     * Loads every homework of the planner and keeps those whose dueLocalDate is on or after start.
     */
    suspend fun getHomeworkFrom(plannerId: String, start: LocalDate): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r.where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .findAll()
            val values = results.filter { it.dueLocalDate >= start }.map { it.toHomework() }
            it.resume(values)
        }
    }

    /**
     * Re-evaluates the range on each change of the planner's live results, filtering on the
     * converted Homework's date field rather than dueLocalDate.
     */
    fun observeHomeworkFrom(plannerId: String, start: LocalDate): LiveData<List<Homework>> =
            observeHomeworkForPlanner(plannerId).map { list ->
                list.filter { it.date >= start }
            }

    suspend fun getHomeworkBetween(plannerId: String, start: LocalDate, end: LocalDate): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r.where<RealmHomework>().equalTo("planner._id", plannerId).findAll()
            // Both bounds are inclusive, so with start equal to end only homework due on that
            // single day is kept.
            val values = results.filter { it.dueLocalDate >= start && it.dueLocalDate <= end}.map { it.toHomework() }
            it.resume(values)
        }
    }

    fun observeHomeworkBetween(plannerId: String, start: LocalDate, end: LocalDate): LiveData<List<Homework>> =
            observeHomeworkForPlanner(plannerId).map { list ->
                list.filter { it.date >= start && it.date <= end }
            }

    suspend fun getHomeworkUntil(plannerId: String, end: LocalDate): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r
                .where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .findAll()
            // The end bound is inclusive, and there is no lower bound, so all earlier homework of
            // the planner is returned.
            val values = results.filter { it.dueLocalDate <= end }.map { it.toHomework() }
            it.resume(values)
        }
    }

    fun observeHomeworkUntil(plannerId: String, end: LocalDate): LiveData<List<Homework>> =
            observeHomeworkForPlanner(plannerId).map { list ->
                list.filter { it.date <= end }
            }

    suspend fun getHomeworkForPlanner(plannerId: String): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r
                .where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .findAll()
            val values = results.map { it.toHomework() }
            it.resume(values)
        }
    }

    /**
     * Narrows the async query by both planner and subject, then filters the due date inclusively
     * in memory before converting each match.
     */
    fun observeHomeworkForSubjectBetween(plannerId: String, subjectId: String, start: LocalDate, end: LocalDate): LiveData<List<Homework>> =
        switchRealm { realm ->
            val results = realm
                .where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .equalTo("subject._id", subjectId)
                .findAllAsync()
            results.toRealmResults().map { list ->
                list.filter { it.dueLocalDate >= start && it.dueLocalDate <= end }
                    .map { it.toHomework() }
            }
        }


    /**
     * Reads homework across every planner, with no planner or date filter.
     */
    suspend fun getAllHomework(): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r
                .where<RealmHomework>()
                .findAll()
            it.resume(results.map { it.toHomework() })
        }
    }

    suspend fun getHomeworkOnDate(plannerId: String, date: LocalDate): List<Homework> = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val results = r
                .where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .findAll()
            // Uses an exact match on dueLocalDate, so only homework due on that day is returned.
            val values = results.filter { it.dueLocalDate == date }.map { it.toHomework() }
            it.resume(values)
        }
    }




    /**
     * Both the homework id and the planner must match. The live value becomes null whenever the
     * result set is empty, for example before a matching record exists or after it is deleted.
     */
    fun observeHomework(plannerId: String, homeworkId: String): LiveData<Homework?> =
        switchRealm { realm ->
            realm
                .where<RealmHomework>()
                .equalTo("_id", homeworkId)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map { list -> list.firstOrNull()?.toHomework() }
        }

    /**
     * Serves as the live query that the ranged observe functions map and filter further.
     */
    fun observeHomeworkForPlanner(plannerId: String): LiveData<List<Homework>> =
        switchRealm { realm ->
            realm
                .where<RealmHomework>()
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map { list ->
                    list.map { it.toHomework() }
                }
        }

    /**
     * Returns null unless a record matches both the id and the planner.
     */
    suspend fun getHomework(plannerId: String, homeworkId: String): Homework? = suspendCoroutine {
        getRealm().executeTransaction { r ->
            val homework = r
                .where<RealmHomework>()
                .equalTo("_id", homeworkId)
                .equalTo("planner._id", plannerId)
                .findAll()
                .firstOrNull()
                ?.toHomework()
            it.resume(homework)
        }
    }

}
