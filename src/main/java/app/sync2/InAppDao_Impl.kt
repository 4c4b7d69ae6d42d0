/*
 * Keeps purchase rows of the in_app table, one InAppStatus per row, through Room. Each write runs
 * in a transaction on Room's coroutine executor. Reads build objects by column name with the
 * shared Cursor helpers, and getScope re-reads the table after every change Room reports. The
 * List<*> parameters are filtered to InAppStatus, so other elements are ignored.
 */
package app.sync2

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import zalbevik.android.gradehelper.data.model.InAppStatus

/**
 * The in-app DAO (SyncStepsV2) over BillingDatabase's `in_app` table, with the same calls as
 * SubscriptionDao_Impl: fetchMarks reads all rows, storeMarks inserts (replacing), fetchSubjects
 * deletes all rows, storeSubjects deletes the given rows and getScope observes the table.
 */
class InAppDao_Impl(private val db: RoomDatabase) : SyncStepsV2 {

    override suspend fun fetchMarks(): List<InAppStatus> = CoroutinesRoom.execute(db, false, Callable { readAll() })

    override suspend fun storeMarks(marks: List<*>): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        // For a primaryKey of 0, nullif binds NULL so the table assigns the key; any other key
        // replaces the row that holds it.
        val stmt = db.compileStatement("INSERT OR REPLACE INTO `in_app` (`primaryKey`,`isAlreadyOwned`,`isLocalPurchase`,`product`,`purchaseToken`,`isRegisterable`,`isAcknowledged`) VALUES (nullif(?, 0),?,?,?,?,?,?)")
        for (s in marks.filterIsInstance<InAppStatus>()) {
            stmt.bindLong(1, s.primaryKey.toLong())
            // Booleans are stored as 1 or 0 and read back by bool as non-zero.
            stmt.bindLong(2, if (s.isAlreadyOwned) 1 else 0)
            stmt.bindLong(3, if (s.isLocalPurchase) 1 else 0)
            s.product?.let { stmt.bindString(4, it) } ?: stmt.bindNull(4)
            s.purchaseToken?.let { stmt.bindString(5, it) } ?: stmt.bindNull(5)
            stmt.bindLong(6, if (s.isRegisterable) 1 else 0)
            stmt.bindLong(7, if (s.isAcknowledged) 1 else 0)
            stmt.executeInsert()
        }
    }) })

    /**
     * Returns the number of rows deleted, boxed as Any.
     */
    override suspend fun fetchSubjects(): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        db.compileStatement("DELETE FROM `in_app`").executeUpdateDelete()
    }) })

    override suspend fun storeSubjects(subjects: List<*>): Any = CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
        val stmt = db.compileStatement("DELETE FROM `in_app` WHERE `primaryKey` = ?")
        // Returns the sum of rows deleted per key; three keys of which one is absent give 2.
        subjects.filterIsInstance<InAppStatus>().sumOf { stmt.bindLong(1, it.primaryKey.toLong()); stmt.executeUpdateDelete() }
    }) })

    override fun getScope(): Flow<List<InAppStatus>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("in_app"), Callable { readAll() })

    /**
     * The constructor arguments must follow InAppStatus's parameter order. primaryKey is read as a
     * long and narrowed to Int.
     */
    private fun readAll(): List<InAppStatus> =
        db.query("SELECT * FROM `in_app`", null).use { c ->
            val rows = ArrayList<InAppStatus>(c.count)
            while (c.moveToNext()) {
                rows += InAppStatus(
                    c.long("primaryKey").toInt(), c.bool("isAlreadyOwned"), c.bool("isLocalPurchase"),
                    c.str("product"), c.str("purchaseToken"), c.bool("isRegisterable"), c.bool("isAcknowledged"),
                )
            }
            rows
        }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
