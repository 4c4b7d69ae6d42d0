/*
 * Provides grade storage on top of Realm, with every query and write scoped through the RealmDao
 * base, which supplies getRealm() and userId. Each suspend function runs its work inside
 * executeTransactionAsync and resumes the coroutine from inside that transaction block, returning
 * Grade models rather than Realm objects. The observe functions instead build async queries
 * through switchRealm and map each emitted result set to a list of models. Writes always convert a
 * Grade to GradeRealm together with the current userId.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.map
import app.data.Grade
import app.data.RealmManager
import app.data.realm.GradeRealm
import app.data.toRealmResults
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GradeDao: RealmDao {
    constructor(realmApp: RealmManager): super(realmApp)
    constructor(realm: Realm, partitionKey: String?): super(realm, partitionKey)

    /**
     * Resumes true only when a record with the grade's id was found and deleted; a missing id
     * leaves the store unchanged and resumes false.
     */
    suspend fun delete(grade: Grade) = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val obj = r.where(GradeRealm::class.java)
                .equalTo("_id", grade.id).findFirst()
            obj?.deleteFromRealm()
            cont.resume(obj != null)
        }
    }

    /**
     * Every GradeRealm is converted with toModel inside the transaction, so the caller receives a
     * list of Grade objects.
     */
    suspend fun getAll(): List<Grade> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val objs = r.where(GradeRealm::class.java)
                .findAll()
                .map { it.toModel() }
            cont.resume(objs)
        }
    }

    /**
     * Matches on both the planner id and the grade id, and resumes null when no record satisfies
     * both.
     */
    suspend fun getByPlannerAndId(plannerId: String, id: String): Grade? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val obj = r.where(GradeRealm::class.java)
                .equalTo("planner._id", plannerId)
                .equalTo("_id", id)
                .findAll()
                .map { it.toModel() }
                .firstOrNull()
            cont.resume(obj)
        }
    }

    suspend fun getAllByPlanner(plannerId: String): List<Grade> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val objs = r.where(GradeRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAll()
                .map { it.toModel() }
            cont.resume(objs)
        }
    }

    /**
     * Resumes with the grade's own id on success; if the write throws
     * RealmPrimaryKeyConstraintException, the error is logged and the result is null.
     */
    suspend fun insert(grade: Grade): String? = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            try {
                r.insertOrUpdate(GradeRealm(grade, userId))
                cont.resume(grade.id)
            } catch (ex: RealmPrimaryKeyConstraintException) {
                Log.e("GradeDao", "Failed to insert Grade", ex)
                cont.resume(null)
            }
        }
    }

    /**
     * Converts all grades in a single insertOrUpdate call, so the result is either every input id
     * in input order or, after a constraint exception, an empty list.
     */
    suspend fun insertAll(grades: List<Grade>): List<String> = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            try {
                r.insertOrUpdate(grades.map { GradeRealm(it, userId) })
                cont.resume(grades.map { it.id })
            } catch (ex: RealmPrimaryKeyConstraintException) {
                Log.e("GradeDao", "Failed to insert Grade", ex)
                cont.resume(emptyList())
            }
        }
    }

    /**
     * findAllAsync keeps the query live, and every new result set is mapped again into a fresh
     * list of Grade models.
     */
    fun observeByPlanner(plannerId: String) = switchRealm { r ->
        r.where(GradeRealm::class.java)
                .equalTo("planner._id", plannerId).findAllAsync().toRealmResults().map {
            it.map { obj -> obj.toModel() }
        }
    }

    /**
     * The term is matched by its index field rather than its id, together with the planner and
     * subject ids.
     */
    fun observeBySubjectAndTerm(plannerId: String, subjectId: String, termIndex: Long) = switchRealm { r ->
        r.where(GradeRealm::class.java)
                .equalTo("planner._id", plannerId)
                .equalTo("subject._id", subjectId)
                .equalTo("term.index", termIndex)
                .findAllAsync().toRealmResults().map {
            it.map { obj -> obj.toModel() }
        }
    }

    /**
     * Returns the same kind of live list as observeBySubjectAndTerm, but covers every subject in
     * the planner's term.
     */
    fun observeByTermIndex(plannerId: String, termIndex: Long) = switchRealm { r ->
        r.where(GradeRealm::class.java)
                .equalTo("planner._id", plannerId)
                .equalTo("term.index", termIndex)
                .findAllAsync().toRealmResults().map {
            it.map { obj -> obj.toModel() }
        }
    }

    // Overwrites the stored grade only if one with the same id already exists; resumes with the number of updated rows.
    suspend fun update(grade: Grade): Int = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync { r ->
            val total = r.where(GradeRealm::class.java)
                .equalTo("_id", grade.id)
                .count()
            // A count of 0 skips the write entirely, so update never creates a grade that does not
            // already exist.
            if (total > 0) {
                r.insertOrUpdate(GradeRealm(grade, userId))
                cont.resume(1)
            }
            else {
                cont.resume(0)
            }
        }
    }

    companion object
}
