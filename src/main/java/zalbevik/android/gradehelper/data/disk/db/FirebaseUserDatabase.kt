/*
 * Room database exposing the Firebase user DAO as one lazily built shared instance.
 */
package zalbevik.android.gradehelper.data.disk.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.sync2.FirebaseUserDao

abstract class FirebaseUserDatabase : RoomDatabase() {
    abstract fun userDao(): FirebaseUserDao

    companion object {

        private val DB_NAME = "firebase-user-db"

        @Volatile
        private var instance: FirebaseUserDatabase? = null

        fun getDatabase(context: Context): FirebaseUserDatabase {
            return instance ?: synchronized(this) {
                // Built from the application context, so the kept instance holds no Activity.
                instance ?: create(context.applicationContext).also { instance = it }
            }
        }

        /**
         * On a schema version change without a migration, Room drops and recreates the tables,
         * erasing stored users.
         */
        private fun create(context: Context) = Room.databaseBuilder(context, FirebaseUserDatabase::class.java, DB_NAME)
            .fallbackToDestructiveMigration()
            .build()
    }
}
