/*
 * Wraps Realm reads and writes of reminders in coroutine and LiveData calls, and converts each
 * stored ReminderRealm back to a Reminder with toReminder. Each suspend method opens an async
 * Realm transaction inside suspendCoroutine and resumes the caller from inside that transaction
 * block. Date-range queries fetch a planner's reminders by "planner._id" and then filter them by
 * date in memory. The observe methods build on switchRealm and findAllAsync, and the date-range
 * observers all derive from observeByPlanner.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.ReminderRealm
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Reminder
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ReminderDao : RealmDao {
    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Returns the reminder's id on success, so the caller gets back the key it already passed in,
     * or null after a logged primary-key failure.
     */
    suspend fun insertReminder(reminder: Reminder): String? {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                try {
                    // The reminder's planner is already stored, so the copy updates records with
                    // existing keys; a primary-key failure is logged and the caller gets null.
                    r.copyToRealmOrUpdate(ReminderRealm(reminder, userId))
                    cont.resume(reminder.id)
                } catch (e: RealmPrimaryKeyConstraintException) {
                    Log.e("ReminderDao", "Failed to insert Reminder", e)
                    cont.resume(null)
                }
            }
        }
    }

    /**
     * Acts as an update that never inserts. The count check and the write happen in the same
     * transaction, and the result is the number of rows written, which is always 1 or 0.
     */
    suspend fun updateIfExists(reminder: Reminder): Int {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val count = r.where(ReminderRealm::class.java)
                    .equalTo("_id", reminder.id)
                    .count()
                // A reminder id that is not stored yields 0 and leaves the database unchanged.
                if (count > 0) {
                    r.copyToRealmOrUpdate(ReminderRealm(reminder, userId))
                    cont.resume(1)
                } else {
                    cont.resume(0)
                }
            }
        }
    }

    /**
     * Looks up the first reminder with a matching "_id" and deletes it in the same transaction.
     */
    suspend fun deleteReminder(reminder: Reminder): Boolean {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val realmObj = r.where(ReminderRealm::class.java)
                    .equalTo("_id", reminder.id)
                    .findFirst()
                realmObj?.deleteFromRealm()

                // A missing reminder gives false, so deleting the same reminder twice returns true
                // and then false.
                cont.resume(realmObj != null)
            }
        }
    }

    /**
     * Returns an empty list when the planner has no reminders.
     */
    suspend fun getByPlanner(plannerId: String): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val realmObjs = r.where(ReminderRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                val realmList = mutableListOf<Reminder>()
                // Each result is converted inside the transaction, so the returned list holds
                // Reminder objects rather than ReminderRealm results.
                realmObjs?.forEach { item -> realmList.add(item.toReminder()) }
                cont.resume(realmList)
            }
        }
    }

    /**
     * Both the reminder id and the planner id must match. A reminder stored under another planner
     * gives null.
     */
    suspend fun getByPlannerAndId(plannerId: String, reminderId: String): Reminder? {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val realmObj = r.where(ReminderRealm::class.java)
                    .equalTo("_id", reminderId)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .firstOrNull()
                cont.resume(realmObj?.toReminder())
            }
        }
    }

    /**
     * The date bound is inclusive. With a bound of day 5, reminders on days 4, 5 and 6 give the
     * ones on days 5 and 6.
     */
    suspend fun getOnOrAfter(plannerId: String, date: LocalDate): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val list = r.where(ReminderRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .filter { it.dateValue >= date }
                    .map { it.toReminder() }
                cont.resume(list)
            }
        }
    }

    /**
     * Uses an inclusive upper bound. With a bound of day 5, reminders on days 4, 5 and 6 give the
     * ones on days 4 and 5.
     */
    suspend fun getBeforeOrOn(plannerId: String, date: LocalDate): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val list = r.where(ReminderRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .filter { it.dateValue <= date }
                    .map { it.toReminder() }
                cont.resume(list)
            }
        }
    }

    suspend fun getBetween(plannerId: String, start: LocalDate, end: LocalDate): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val list =r.where(ReminderRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .filter {
                        // Both ends are inclusive. With start day 5 and end day 9, reminders on
                        // days 4, 5, 9 and 10 keep only days 5 and 9. If start is after end, the
                        // list is empty.
                        val date = it.dateValue
                        date >= start && date <= end
                    }
                    .map { it.toReminder() }
                cont.resume(list)
            }
        }
    }

    /**
     * Keeps only reminders whose dateValue equals the given date exactly.
     */
    suspend fun getForDate(plannerId: String, date: LocalDate): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val list = r.where(ReminderRealm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .filter { it.dateValue == date }
                    .map { it.toReminder() }
                cont.resume(list)
            }
        }
    }

    /**
     * Reads every stored reminder without filtering by planner.
     */
    suspend fun getAll(): List<Reminder> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val list = r.where(ReminderRealm::class.java)
                    .findAll()
                    .map { it.toReminder() }
                cont.resume(list)
            }
        }
    }

    /**
     * Sets the start time on the stored record and returns the converted result. It returns null
     * when no reminder has that id, and a null time is stored as given.
     */
    suspend fun updateTime(reminder: Reminder, time: LocalDateTime?): Reminder? {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r: Realm ->
                val realmReminder = r.where(ReminderRealm::class.java)
                    .equalTo("_id", reminder.id)
                    .findFirst()
                if (realmReminder == null) {
                    cont.resume(null)
                    return@executeTransactionAsync
                }
                // The change is made inside the open transaction, so it is committed when the
                // block returns.
                realmReminder.startDateTime = time

                val updated = r.copyToRealm(realmReminder)
                cont.resume(updated.toReminder())
            }
        }
    }

    /**
     * Emits null while no reminder matches. The query runs asynchronously on whatever Realm
     * switchRealm supplies.
     */
    fun observeByIdAndPlanner(plannerId: String, reminderId: String): LiveData<Reminder?> {
        return switchRealm { realm ->
            val realmLiveData =
                realm.where(ReminderRealm::class.java).equalTo("_id", reminderId)
                    .equalTo("planner._id", plannerId).findAllAsync()
            // Only the first match is mapped, so the value is either one reminder or null.
            realmLiveData.toRealmResults().map { list ->
                list.firstOrNull()?.toReminder()
            }
        }
    }

    /**
     * Emits the planner's full reminder list, converted, every time the async results change. The
     * range observers below filter this stream.
     */
    fun observeByPlanner(plannerId: String): LiveData<List<Reminder>> {
        return switchRealm { realm ->
            val realmLiveData =
                realm.where(ReminderRealm::class.java).equalTo("planner._id", plannerId).findAllAsync()
            realmLiveData.toRealmResults().map { list ->
                list.map { it.toReminder() }
            }
        }
    }

    /**
     * Filters on Reminder.date with an inclusive end bound, so a reminder dated on the end day is
     * kept.
     */
    fun observeBefore(plannerId: String, end: LocalDate): LiveData<List<Reminder>> {
        return observeByPlanner(plannerId).map { reminderList ->
            reminderList.filter { it.date <= end }
        }
    }

    /**
     * Applies the same inclusive range as getBetween, but on each emission of observeByPlanner
     * rather than once.
     */
    fun observeBetween(plannerId: String, start: LocalDate, end: LocalDate): LiveData<List<Reminder>> {
        return observeByPlanner(plannerId).map { reminderList ->
            reminderList.filter {
                val date = it.date
                date >= start && date <= end
            }
        }
    }

    /**
     * Uses an inclusive lower bound on Reminder.date, re-evaluated on every emission of the
     * planner's reminder list.
     */
    fun observeOnOrAfter(plannerId: String, start: LocalDate): LiveData<List<Reminder>> {
        return observeByPlanner(plannerId).map { reminderList ->
            reminderList.filter { it.date >= start }
        }
    }

    companion object
}
