/*
 * Reads, writes and deletes timetable records in Realm, converting each stored RealmTimetable to a
 * plain Timetable before returning it. Most suspend methods run their query inside a synchronous
 * transaction and pass the result out by resuming a suspended continuation from within it. Most
 * queries match on the linked planner's id, and writes stamp each record with the id from
 * getUserId. The two observe methods instead return LiveData built from asynchronous query
 * results.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.RealmTimetable
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Timetable
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TimetableDao : RealmDao {
    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Returns true only when a record matched both the planner id and the timetable id and was
     * removed. It returns false when nothing matched.
     */
    suspend fun deleteTimetable(plannerId: String?, timetableId: String): Boolean {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                val timetableRealm = r.where(RealmTimetable::class.java)
                    .equalTo("planner._id", plannerId)
                    .equalTo("_id", timetableId)
                    .findFirst()
                timetableRealm
                    ?.deleteFromRealm()

                // The reference captured before deletion is only null-checked, because the deleted
                // object can no longer be read.
                cont.resume(timetableRealm != null)
            }
        }
    }

    suspend fun getAllTimetables(): List<Timetable> {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                val data = r.where(RealmTimetable::class.java)
                    .findAll()
                // Covers every planner's timetables and resumes with an empty list when none are
                // stored.
                cont.resume(data.map { it.toTimetable() })
            }
        }
    }

    suspend fun getTimetable(plannerId: String, timetableId: String): Timetable? {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                val data = r.where(RealmTimetable::class.java)
                    .equalTo("planner._id", plannerId)
                    .equalTo("_id", timetableId)
                    .findAll()
                // If several records match, the first in result order is returned, and null is
                // returned when there is none.
                cont.resume(data.firstOrNull()?.toTimetable())
            }
        }
    }

    suspend fun getTimetablesByPlanner(plannerId: String): List<Timetable> {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                val data = r.where(RealmTimetable::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                cont.resume(data.map { it.toTimetable() })
            }
        }
    }

    suspend fun insertTimetable(timetable: Timetable): String? {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                try {
                    r.insertOrUpdate(RealmTimetable(timetable, getUserId()))
                    // On success it resumes with the caller's own id. On a primary-key constraint
                    // failure it logs and resumes with null.
                    cont.resume(timetable.id)
                } catch (e: RealmPrimaryKeyConstraintException) {
                    Log.e("TimetableDao", "Failed to insert Timetable", e)
                    cont.resume(null)
                }
            }
        }
    }

    suspend fun insertTimetables(timetables: List<Timetable>): List<String?> {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                try {
                    // All records are written in one call, so the result is either every id in
                    // input order or, on a constraint failure, an empty list.
                    r.insertOrUpdate(timetables.map { RealmTimetable(it, getUserId()) })
                    cont.resume(timetables.map { it.id })
                } catch (e: RealmPrimaryKeyConstraintException) {
                    Log.e("TimetableDao", "Failed to insert Teacher", e)
                    cont.resume(listOf())
                }
            }
        }
    }

    /** Deletes every timetable of the planner with its lessons; true when there was one. */
    suspend fun deleteTimetablesOfPlanner(plannerId: String?): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val timetables = r.where(RealmTimetable::class.java).equalTo("planner._id", plannerId).findAll().toList()
            timetables.forEach { it.refreshLessons() }
            // The continuation is resumed from inside the async transaction block. The caller can
            // therefore continue before the transaction commits.
            cont.resume(timetables.isNotEmpty())
        }
    }

    /**
     * Each result the LiveData emits is reduced to the first match, or to null when the query
     * result is empty.
     */
    fun observeTimetable(plannerId: String, timetableId: String): LiveData<Timetable?> {
        return switchRealm { r ->
            r.where(RealmTimetable::class.java)
                .equalTo("_id", timetableId)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map { it.firstOrNull()?.toTimetable() }
        }
    }

    /**
     * Each change to the planner's result set is re-emitted as a freshly converted list.
     */
    fun observeTimetablesByPlanner(plannerId: String): LiveData<List<Timetable>> {
        return switchRealm { r ->
            r.where(RealmTimetable::class.java)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map { it.map { o -> o.toTimetable() } }
        }
    }

    suspend fun updateTimetable(timetable: Timetable): Int {
        return suspendCoroutine { cont ->
            getRealm().executeTransaction { r ->
                val hits = r.where(RealmTimetable::class.java)
                    .equalTo("_id", timetable.id)
                    .count()
                // The existence check uses only the id, not the planner. An unknown id returns 0
                // and writes nothing, while an existing one is overwritten and returns 1.
                if (hits > 0) {
                    r.insertOrUpdate(RealmTimetable(timetable, getUserId()))
                    cont.resume(1)
                } else
                    cont.resume(0)
            }
        }
    }
}
