/*
 * Reads and writes Attendance records stored as AttendanceRealm objects, and turns each Realm
 * callback into a suspend result. Each suspend method starts an async transaction on the realm
 * from getRealm(), runs its query inside execute, maps matches with toModel and resumes the
 * coroutine from there. Observation uses switchRealm instead and yields LiveData that follows the
 * active realm. Every write stamps its objects with getUserId(), and planner lookups match on the
 * linked planner's _id.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.Attendance
import app.data.RealmManager
import app.data.realm.AttendanceRealm
import app.data.toRealmResults
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Both constructors hand straight to RealmDao: with a RealmManager, the realm and user id come
 * from the current session; otherwise the given realm and partitionKey are used.
 */
class AttendanceDao : RealmDao {
    /** Use the partition key of the current user and the stored realm */
    constructor(realmApp: RealmManager) : super(realmApp)

    /** Use a given realm and partition value */
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Both ids must match, so an existing attendance under another planner gives null.
     */
    suspend fun findAttendance(plannerId: String, attendanceId: String): Attendance? =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Mapping to models happens inside execute, while the transaction's realm is
                    // open.
                    val results = realm.where(AttendanceRealm::class.java)
                        .equalTo("_id", attendanceId)
                        .equalTo("planner._id", plannerId)
                        .findAll()
                        .map { it.toModel() }

                    continuation.resume(results.firstOrNull())
                }
            })
        }

    /**
     * Through switchRealm, a RealmManager-backed DAO re-runs this query whenever the active realm
     * changes, and a null or closed realm gives LiveData that never emits.
     */
    fun observeAttendancesByPlanner(plannerId: String): LiveData<List<Attendance>> =
        switchRealm { realm ->
            val results = realm.where(AttendanceRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
            // Each list the async results deliver is mapped again in full, so observers get a
            // fresh list of models on every change.
            results.toRealmResults().map { it.map { it.toModel() } }
        }

    /**
     * Gives an empty list when the planner has no attendances.
     */
    suspend fun findAttendancesByPlanner(plannerId: String): List<Attendance> =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    continuation.resume(
                        realm.where(AttendanceRealm::class.java).equalTo("planner._id", plannerId).findAll()
                            .map { it.toModel() })
                }
            })
        }

    /**
     * Matches on the attendance id alone, so the planner is not checked; for example, an id absent
     * from the realm deletes nothing and resumes with false.
     */
    suspend fun deleteAttendance(attendance: Attendance): Boolean =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val result =
                        realm.where(AttendanceRealm::class.java).equalTo("_id", attendance.id).findFirst()
                    result?.deleteFromRealm()

                    continuation.resume(result != null)
                }
            })
        }

    /**
     * Reads every stored AttendanceRealm, with no user or planner filter.
     */
    suspend fun getAllAttendances(): List<Attendance> =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    continuation.resume(
                        realm.where(AttendanceRealm::class.java).findAll().map { it.toModel() })
                }
            })
        }

    /**
     * Write an attendance to the local Realm.
     *
     * @param attendance The attendance instance to be saved.
     * @return The ID of the newly saved attendance, or null if its primary key is already taken
     */
    suspend fun insertAttendance(attendance: Attendance): String? =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        // The object is stamped with getUserId(): the current user's id for a
                        // RealmManager-backed DAO, otherwise the constructor's partitionKey.
                        realm.insertOrUpdate(
                            AttendanceRealm(
                                attendance,
                                getUserId()
                            )
                        )
                        // Reached only if insertOrUpdate returned without a primary-key clash; the
                        // id comes from the input.
                        continuation.resume(attendance.id)
                    } catch (exc: RealmPrimaryKeyConstraintException) {
                        // The coroutine still resumes here, so the caller gets null rather than an
                        // exception.
                        Log.e("AttendanceDao", "Failed to insert Attendance", exc)
                        continuation.resume(null)
                    }
                }
            })
        }

    /**
     * Write a list of attendances to the local Realm.
     *
     * @param attendances The list of attendance to be saved.
     * @return List of IDs of the newly saved attendances, or an empty list if a primary key is already taken
     */
    suspend fun insertAttendances(attendances: List<Attendance>): List<String> =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    try {
                        // All objects are built before insertOrUpdate runs, so each one gets the same
                        // getUserId() value.
                        val attendanceRealms = attendances.map { attendance ->
                            AttendanceRealm(
                                attendance,
                                getUserId()
                            )
                        }
                        // The whole list is written in one call within the transaction.
                        realm.insertOrUpdate(attendanceRealms)
                        // Ids come back from the input in its order, so duplicate inputs give
                        // duplicate ids.
                        continuation.resume(attendances.map { it.id })
                    } catch (exc: RealmPrimaryKeyConstraintException) {
                        Log.e("AttendanceDao", "Failed to insert Attendance", exc)
                        // A clash on any item discards the id list, so the caller cannot tell
                        // which item failed.
                        continuation.resume(
                            listOf()
                        )
                    }
                }
            })
        }

    /**
     * Resumes with 1 when a stored object has the id and it was rewritten, else 0; for example, an
     * unknown id gives 0 and writes nothing.
     */
    suspend fun updateAttendance(attendance: Attendance): Int =
        suspendCoroutine { continuation ->
            getRealm().executeTransactionAsync(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val found =
                        realm.where(AttendanceRealm::class.java).equalTo("_id", attendance.id)
                            .count()
                    // The existence check stops this method from creating a new record the way
                    // insertAttendance would.
                    if (found > 0) {
                        realm.insertOrUpdate(
                            AttendanceRealm(
                                attendance,
                                getUserId()
                            )
                        )
                        continuation.resume(1)
                    } else {
                        continuation.resume(0)
                    }
                }
            })
        }

    companion object
}
