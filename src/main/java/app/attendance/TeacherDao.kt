/*
 * Reads and writes teacher records in a Realm database, converting between the Teacher model and
 * RealmTeacher entities. Each suspending method runs one Realm transaction inside suspendCoroutine
 * and resumes the caller from within the transaction block with an already converted result. The
 * two observe methods instead return LiveData built by switchRealm over an async query, remapped
 * to a Teacher list on each update. Queries match a record's "_id" and the linked planner's "_id",
 * and writes build entities through the RealmTeacher constructor with userId.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.RealmTeacher
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Teacher
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TeacherDao : RealmDao {
    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    suspend fun deleteTeacher(teacher: Teacher): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            val teacherToDelete = it.where(RealmTeacher::class.java)
                    .equalTo("_id", teacher.id)
                    .findFirst()
            teacherToDelete?.deleteFromRealm()
            // Resumes with true when a record with the id was found and deleted, and with false
            // when none matched.
            cont.resume(teacherToDelete != null)
        }
    }

    /**
     * Conversion with toTeacher happens before the transaction ends, so the returned list holds
     * Teacher objects, not RealmTeacher entities.
     */
    suspend fun getAllTeachers(): List<Teacher> = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            val teachers = it.where(RealmTeacher::class.java)
                    .findAll()
                    .map { it.toTeacher() }
            cont.resume(teachers)
        }
    }

    /**
     * Both ids are nullable and go into equalTo as given; the first match is returned, or null
     * when nothing matches.
     */
    suspend fun getTeacher(plannerId: String?, teacherId: String?): Teacher? = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            val teacher = it.where(RealmTeacher::class.java)
                    .equalTo("_id", teacherId)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .map { it.toTeacher() }
                    .firstOrNull()
            cont.resume(teacher)
        }
    }

    suspend fun getTeachersByPlanner(plannerId: String): List<Teacher> = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            val teachers = it.where(RealmTeacher::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .map { it.toTeacher() }
            cont.resume(teachers)
        }
    }

    /**
     * copyToRealmOrUpdate upserts by primary key, so an existing id is overwritten rather than
     * rejected; a primary-key constraint exception is logged and the caller gets null.
     */
    suspend fun insertTeacher(teacher: Teacher): String? = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            try {
                val realmTeacher = RealmTeacher(teacher, userId)
                it.copyToRealmOrUpdate(realmTeacher)
                cont.resume(teacher.id)
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("TeacherDao", "Failed to insert Teacher", e)
                cont.resume(null)
            }
        }
    }

    /**
     * The whole list is written in one transaction; on success the input ids come back in input
     * order, and on a primary-key exception the caller gets an empty list.
     */
    suspend fun insertTeachers(teachers: List<Teacher>): List<String> = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            try {
                val realmTeachers = teachers.map { RealmTeacher(it, userId) }
                it.copyToRealmOrUpdate(realmTeachers)
                cont.resume(teachers.map { it.id })
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("TeacherDao", "Failed to insert Teacher", e)
                cont.resume(listOf())
            }
        }
    }

    /**
     * The emitted list is empty while no teacher matches both ids, and each change to the async
     * results produces a freshly mapped list.
     */
    fun observeTeacher(plannerId: String, teacherId: String): LiveData<List<Teacher>> {
        return switchRealm { realm ->
            val asyncQuery = realm.where(RealmTeacher::class.java)
                    .equalTo("_id", teacherId)
                    .equalTo("planner._id", plannerId)
                    .findAllAsync()
                    .toRealmResults()

            asyncQuery.map { realmTeachers ->
                realmTeachers.map { it.toTeacher() }
            }
        }
    }

    fun observeTeachersByPlanner(plannerId: String): LiveData<List<Teacher>> {
        return switchRealm { realm ->
            val asyncQuery = realm.where(RealmTeacher::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAllAsync()
                    .toRealmResults()

            asyncQuery.map { realmTeachers ->
                realmTeachers.map { it.toTeacher() }
            }
        }
    }

    /**
     * Returns 1 when a record with the id exists and is replaced, otherwise 0 with nothing
     * inserted; for example, an unknown id leaves the database unchanged and yields 0.
     */
    suspend fun updateTeacher(teacher: Teacher): Int = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            val teacherCount = it.where(RealmTeacher::class.java)
                    .equalTo("_id", teacher.id)
                    .count()

            if (teacherCount > 0) {
                val realmTeacher = RealmTeacher(teacher, userId)
                it.copyToRealmOrUpdate(realmTeacher)
                cont.resume(1)
            } else {
                cont.resume(0)
            }
        }
    }

    /** Deletes every teacher of the planner; true when there was one. */
    suspend fun deleteTeachersOfPlanner(plannerId: String?): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransaction {
            // The query, the deletion and the resume all happen in one transaction, so the Boolean
            // reflects only what this call removed.
            cont.resume(it.where(RealmTeacher::class.java).equalTo("planner._id", plannerId).findAll().deleteAllFromRealm())
        }
    }
}
