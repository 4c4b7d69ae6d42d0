package app.sync2

import kotlinx.coroutines.flow.Flow
import zalbevik.android.gradehelper.data.model.FirebaseUser

/**
 * Cached members of shared timetables (FirebaseUserDatabase's `firebaseUser` table).
 */
interface FirebaseUserDao {
    fun observeAll(): Flow<List<FirebaseUser>>
    suspend fun getAll(): List<FirebaseUser>
    /** Inserts the users, replacing a cached row with the same id. */
    suspend fun insertAll(users: List<FirebaseUser>)
}
