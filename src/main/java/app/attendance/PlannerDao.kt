/*
 * Reads, watches and writes PlannerRecord objects in a Realm database and hands them out as
 * Planner values. Each suspend method runs one asynchronous Realm transaction inside
 * suspendCoroutine and resumes the caller from within the transaction block. The two observe
 * methods pass a query builder to switchRealm and map each result list to Planners through
 * androidx.lifecycle.map. Inserts and updates build a fresh PlannerRecord from the Planner and the
 * inherited userId.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.realm.PlannerRecord
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Planner
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import io.realm.kotlin.where
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PlannerDao : RealmDao {

    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)


    /**
     * Matches on the planner's id and applies duplicate before converting; resumes with null when
     * no record has that id.
     */
    suspend fun getPlanner(planner: Planner): Planner? = suspendCoroutine {
        getRealm().executeTransactionAsync { localDb ->
            val mPlanner = localDb.where<PlannerRecord>()
                    .equalTo("_id", planner.id)
                    .findFirst()
                    ?.duplicate()
                    ?.toPlanner()

            it.resume(mPlanner)
        }
    }

    /**
     * Resumes true only when a record with this id was found and deleteCascade ran on it, and
     * false when nothing matched.
     */
    suspend fun deletePlanner(plannerId: String) = suspendCoroutine<Boolean> {
        getRealm().executeTransactionAsync { localDb ->
            val mPlanner = localDb.where<PlannerRecord>()
                    .equalTo("_id", plannerId)
                    .findFirst()
                    ?.deleteCascade()

            it.resume(mPlanner != null)
        }
    }

    /**
     * Cascades the delete to every stored record, then resumes true even when there were none.
     */
    suspend fun deleteAllPlanners() = suspendCoroutine<Boolean> {
        getRealm().executeTransactionAsync { localDb ->
            localDb.where<PlannerRecord>()
                    .findAll().forEach { plannerRecord ->
                        plannerRecord.deleteCascade()
                    }

            it.resume(true)
        }
    }

    private object AllPlannersQuery {

        /**
         * Builds the query with findAllAsync and converts it with toRealmResults before mapping
         * each emitted list to Planners.
         */
        fun query(realm: Realm) = realm
                .where<PlannerRecord>()
                .findAllAsync()
                .toRealmResults()
                .map { PlannerListMapper.map(it) }

        object PlannerListMapper {

            fun map(list: List<PlannerRecord>) = list.map { it.toPlanner() }
        }
    }

    fun observeAllPlanners() = switchRealm { AllPlannersQuery.query(it) }

    suspend fun getAllPlanners(): List<Planner> = suspendCoroutine {
        getRealm().executeTransactionAsync { localDb ->
            it.resume(localDb.where<PlannerRecord>()
                    .findAll()
                    .map { task -> task.toPlanner() })
        }
    }


    /**
     * Filters on _id, so the list holds only records whose id equals the argument and is empty
     * when none match.
     */
    suspend fun getPlannersById(id: String): List<Planner> = suspendCoroutine {
        getRealm().executeTransactionAsync { localDb ->
            it.resume(
                    localDb.where<PlannerRecord>()
                            .equalTo("_id", id)
                            .findAll()
                            .map { task -> task.toPlanner() }
                            .toList()
            )
        }
    }

    private object PlannerIdListMapper {

        fun map(list: List<PlannerRecord>) = list.map { it.toPlanner() }
    }

    fun observePlanners(
            plannerId: String
    ) = switchRealm { realm ->
        realm
                .where<PlannerRecord>()
                .equalTo("_id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map { subjectList -> PlannerIdListMapper.map(subjectList) }
    }


    /**
     * Resumes with the planner's id on success; a primary key conflict is logged and turned into
     * null instead of escaping the transaction block.
     */
    suspend fun insertPlanner(planner: Planner): String? = suspendCoroutine {
        getRealm().executeTransactionAsync { localDb ->
            try {
                val newLesson = PlannerRecord(planner, userId)
                localDb.insert(newLesson)
                it.resume(planner.id)
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("PlannerDao", "Failed to insert Planner", e)
                it.resume(null)
            }
        }
    }

    /**
     * Counts matching records first, so insertOrUpdate runs only for an existing id; this keeps
     * the method from creating a new planner.
     */
    suspend fun updatePlanner(planner: Planner) = suspendCoroutine<Int> {
        getRealm().executeTransactionAsync { localDb ->
            val count =  localDb.where<PlannerRecord>()
                    .equalTo("_id", planner.id)
                    .count()

            // For example, a count of 0 skips the write and resumes 0, while any count above 0
            // writes and resumes 1.
            if (count > 0) {
                val newObject = PlannerRecord(planner, userId)
                    localDb.insertOrUpdate(newObject)
                    it.resume(1)
                }
            else {
                //Unable to update a non existing Planner
                it.resume(0)
            }
        }
    }

    companion object
}
