/*
 * Room database holding the sync step tables, built once and shared through getDatabase.
 */
package zalbevik.android.gradehelper.data.disk.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.sync2.SyncSteps
import app.sync2.SyncStepsV2

abstract class BillingDatabase : RoomDatabase() {
    abstract fun syncSteps(): SyncSteps
    abstract fun syncStepsV2(): SyncStepsV2

    companion object {

        private val DB_NAME = "billing-db"

        @Volatile
        private var instance: BillingDatabase? = null

        fun getDatabase(context: Context): BillingDatabase {
            // The volatile read skips the lock once the instance is built, and the second check
            // inside the lock stops two racing threads from each creating a database.
            return instance ?: synchronized(this) {
                instance ?: create(context.applicationContext).also { instance = it }
            }
        }

        private fun create(context: Context) = Room.databaseBuilder(context, BillingDatabase::class.java, DB_NAME)
            .fallbackToDestructiveMigration()
            .build()
    }
}
