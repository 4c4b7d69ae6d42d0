/*
 * Reads and writes holiday records in a Realm database, converting between Holiday and
 * RealmHoliday objects. Each suspend method runs its work in an async Realm transaction and hands
 * the result back through suspendCoroutine, resuming once from inside the transaction block.
 * Writes tag every stored record with the userId property, and inserts and updates first check the
 * holiday's date range with isValidRange. observeByPlanner instead returns LiveData that emits a
 * fresh date-sorted list whenever the query results change.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.RealmHoliday
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Holiday
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.where
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HolidayDataSource : RealmDao {

    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Resumes true only when a record with the holiday's _id was found and deleted, and false when
     * nothing matched.
     */
    suspend fun delete(holiday: Holiday): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val holidayObject = r.where<RealmHoliday>()
                .equalTo("_id", holiday.id).findFirst()

            holidayObject?.deleteFromRealm()
            cont.resume(holidayObject != null)
        }
    }

    suspend fun getAll(): List<Holiday> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val results =
                r.where<RealmHoliday>()
                    .findAll()

            // Sorting happens in memory after findAll, so the earliest start date comes first.
            val sorted = results.sortedBy { it.startLocalDate }
            cont.resume(sorted.map { it.toHoliday() })
        }
    }

    /**
     * Both the id and the planner must match, so a holiday stored under another planner gives
     * null.
     */
    suspend fun getHoliday(plannerId: String, id: String): Holiday? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val list =
                r.where<RealmHoliday>()
                    .equalTo("_id", id)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .map { it.toHoliday() }

            cont.resume(list.firstOrNull())
        }
    }

    suspend fun getByPlanner(plannerId: String): List<Holiday> =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r ->
                val results =
                    r.where<RealmHoliday>()
                        .equalTo("planner._id", plannerId)
                        .findAll()

                val sorted = results.sortedBy { it.startLocalDate }
                cont.resume(sorted.map { it.toHoliday() })
            }
        }

    /**
     * Returns the holiday's id on success. Returns null when the range is invalid, because the
     * exception is caught inside the transaction and no record is added; records with existing keys
     * (the holiday's planner) are updated.
     */
    suspend fun insert(holiday: Holiday): String? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            try {
                require(holiday.isValidRange()) { "Holiday is invalid: $holiday" }
                r.copyToRealmOrUpdate(RealmHoliday(holiday, userId))
                cont.resume(holiday.id)
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("HolidayDao", "Failed to insert Holiday", e)
                cont.resume(null)
            } catch (e: IllegalArgumentException) {
                Log.e("HolidayDao", "Failed to insert Holiday", e)
                cont.resume(null)
            }
        }
    }

    suspend fun insertAll(holidays: List<Holiday>): List<String?> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            try {
                // Every holiday is validated before any is copied. One bad range therefore rejects
                // the whole list, and the method returns an empty list rather than the ids of the
                // valid holidays.
                holidays.forEach {
                    require(it.isValidRange()) { "Holiday list is invalid: $holidays" }
                }
                r.copyToRealmOrUpdate(holidays.map { RealmHoliday(it, userId) })
                cont.resume(holidays.map { it.id })
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("HolidayDao", "Failed to insert Holiday list", e)
                cont.resume(listOf())
            } catch (e: IllegalArgumentException) {
                Log.e("HolidayDao", "Failed to insert Holiday list", e)
                cont.resume(listOf())
            }
        }
    }

    /**
     * findAllAsync runs the query in the background. Each emitted result set is sorted by start
     * date and mapped to Holiday before it reaches observers.
     */
    fun observeByPlanner(plannerId: String): LiveData<List<Holiday>> = switchRealm { realm ->
        val results = realm.where<RealmHoliday>()
            .equalTo("planner._id", plannerId)
            .findAllAsync().toRealmResults()

        results.map {
            it.sortedBy { holiday -> holiday.startLocalDate }
                .map { holiday -> holiday.toHoliday() }
        }
    }

    /**
     * Resumes 1 only when the range is valid and a record with the same _id already exists, and
     * resumes 0 otherwise.
     */
    suspend fun update(holiday: Holiday): Int = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            if (holiday.isValidRange() &&
                r.where<RealmHoliday>()
                    .equalTo("_id", holiday.id)
                    .count() > 0
            ) {
                r.copyToRealmOrUpdate(RealmHoliday(holiday, userId))
                cont.resume(1)
            } else {
                cont.resume(0)
            }
        }
    }

    companion object {}
}
