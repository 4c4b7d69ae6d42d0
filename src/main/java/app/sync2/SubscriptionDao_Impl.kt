/*
 * Keeps subscription rows, one SubscriptionStatus per row, through Room. Writes run inside a
 * transaction on Room's coroutine executor. Reads map each row by column name with the Cursor
 * helpers from FirebaseUserDao_Impl.kt. getScope re-runs the read whenever Room reports a change
 * to the table. The List<*> parameters are filtered to SubscriptionStatus, so other elements are
 * skipped silently.
 */
package app.sync2

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import zalbevik.android.gradehelper.data.model.SubscriptionStatus

/**
 * The subscriptions DAO (SyncSteps) over BillingDatabase's `subscriptions` table, in the shape Room
 * generates: fetchMarks reads all rows, storeMarks inserts (replacing), fetchSubjects deletes all
 * rows, storeSubjects deletes the given rows and getScope observes the table.
 */
class SubscriptionDao_Impl(private val db: RoomDatabase) : SyncSteps {

    /**
     * Runs the full-table read without a transaction; the order is whatever SQLite returns.
     */
    override suspend fun fetchMarks(): List<SubscriptionStatus> = CoroutinesRoom.execute(db, false, Callable { readAll() })

    override suspend fun storeMarks(marks: List<*>): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        // For a primaryKey of 0, nullif binds NULL so the table assigns the key; a non-zero key
        // replaces the row stored under it. One statement is rebound for every row, and the
        // fourteen placeholders match the fourteen columns in order.
        val stmt = db.compileStatement("INSERT OR REPLACE INTO `subscriptions` (`primaryKey`,`subscriptionStatusJson`,`isAlreadyOwned`,`isLocalPurchase`,`product`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillis`,`isGracePeriod`,`isAccountHold`,`isPaused`,`isAcknowledged`,`autoResumeTimeMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)")
        for (s in marks.filterIsInstance<SubscriptionStatus>()) {
            stmt.bindLong(1, s.primaryKey.toLong())
            // Nullable text columns bind NULL when absent; the status JSON is stored as given and
            // not parsed here.
            s.subscriptionStatusJson?.let { stmt.bindString(2, it) } ?: stmt.bindNull(2)
            stmt.bindLong(3, if (s.isAlreadyOwned) 1 else 0)
            stmt.bindLong(4, if (s.isLocalPurchase) 1 else 0)
            s.product?.let { stmt.bindString(5, it) } ?: stmt.bindNull(5)
            s.purchaseToken?.let { stmt.bindString(6, it) } ?: stmt.bindNull(6)
            // Each flag is stored as 1 or 0, and bool reads any non-zero value as true.
            stmt.bindLong(7, if (s.isEntitlementActive) 1 else 0)
            stmt.bindLong(8, if (s.willRenew) 1 else 0)
            // Both millisecond values are written unchanged; a value of 0 is stored as 0, not
            // NULL.
            stmt.bindLong(9, s.activeUntilMillis)
            stmt.bindLong(10, if (s.isGracePeriod) 1 else 0)
            stmt.bindLong(11, if (s.isAccountHold) 1 else 0)
            stmt.bindLong(12, if (s.isPaused) 1 else 0)
            stmt.bindLong(13, if (s.isAcknowledged) 1 else 0)
            stmt.bindLong(14, s.autoResumeTimeMillis)
            stmt.executeInsert()
        }
    }) })

    /**
     * Empties the table and returns the number of rows removed, boxed as Any.
     */
    override suspend fun fetchSubjects(): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        db.compileStatement("DELETE FROM `subscriptions`").executeUpdateDelete()
    }) })

    override suspend fun storeSubjects(subjects: List<*>): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        val stmt = db.compileStatement("DELETE FROM `subscriptions` WHERE `primaryKey` = ?")
        // Deletes one key at a time and sums the counts; keys 1, 2 and 9 with no row 9 give 2.
        subjects.filterIsInstance<SubscriptionStatus>().sumOf { stmt.bindLong(1, it.primaryKey.toLong()); stmt.executeUpdateDelete() }
    }) })

    override fun getScope(): Flow<List<SubscriptionStatus>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("subscriptions"), Callable { readAll() })

    /**
     * The constructor arguments must follow SubscriptionStatus's parameter order. primaryKey is
     * narrowed from long to Int, and a missing column makes the lookup throw.
     */
    private fun readAll(): List<SubscriptionStatus> =
        db.query("SELECT * FROM `subscriptions`", null).use { c ->
            val rows = ArrayList<SubscriptionStatus>(c.count)
            while (c.moveToNext()) {
                rows += SubscriptionStatus(
                    c.long("primaryKey").toInt(), c.str("subscriptionStatusJson"), c.bool("isAlreadyOwned"),
                    c.bool("isLocalPurchase"), c.str("product"), c.str("purchaseToken"), c.bool("isEntitlementActive"),
                    c.bool("willRenew"), c.long("activeUntilMillis"), c.bool("isGracePeriod"), c.bool("isAccountHold"),
                    c.bool("isPaused"), c.bool("isAcknowledged"), c.long("autoResumeTimeMillis"),
                )
            }
            rows
        }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
