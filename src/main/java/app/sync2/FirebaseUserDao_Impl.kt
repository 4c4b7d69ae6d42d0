/*
 * Reads and writes the cached users through Room. Reads run a SELECT * and map each row by column
 * name. observeAll re-runs the query whenever Room reports the table changed, and insertAll writes
 * every user in one transaction. The Cursor helpers at the end are also used by the in-app and
 * subscription DAOs.
 */
package app.sync2

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import zalbevik.android.gradehelper.data.model.FirebaseUser

/**
 * FirebaseUserDao over FirebaseUserDatabase's `firebaseUser` table, in the shape Room generates.
 */
class FirebaseUserDao_Impl(private val db: RoomDatabase) : FirebaseUserDao {

    override fun observeAll(): Flow<List<FirebaseUser>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("firebaseUser"), Callable { readAll() })

    override suspend fun getAll(): List<FirebaseUser> =
        CoroutinesRoom.execute(db, false, Callable { readAll() })

    override suspend fun insertAll(users: List<FirebaseUser>) {
        // One compiled statement is rebound and executed for each user. Because of the
        // transaction, a failure partway leaves none of the batch inserted.
        CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(Callable {
            db.compileStatement("INSERT OR REPLACE INTO `firebaseUser` (`uid`,`displayName`,`email`) VALUES (?,?,?)").use { stmt ->
                for (user in users) {
                    stmt.bindString(1, user.id)
                    user.displayName?.let { stmt.bindString(2, it) } ?: stmt.bindNull(2)
                    user.email?.let { stmt.bindString(3, it) } ?: stmt.bindNull(3)
                    stmt.executeInsert()
                }
            }
        }) })
    }

    private fun readAll(): List<FirebaseUser> =
        db.query("SELECT * FROM `firebaseUser`", null).use { c ->
            val users = ArrayList<FirebaseUser>(c.count)
            while (c.moveToNext()) {
                // The uid column is read with !!, so a row with a NULL uid throws.
                users += FirebaseUser(c.str("uid")!!, c.str("displayName"), c.str("email"))
            }
            users
        }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * Column lookup by name throws if the column is missing. str maps SQL NULL to null, and bool
 * treats any non-zero value as true.
 */
internal fun Cursor.str(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.bool(column: String): Boolean = getInt(getColumnIndexOrThrow(column)) != 0
internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))
