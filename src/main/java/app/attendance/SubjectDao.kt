/*
 * Wraps Realm storage of subjects in suspend functions and LiveData streams. Each suspend method
 * starts an async Realm transaction and passes it a small Transaction object that holds the
 * coroutine's continuation. That object runs the query or write inside the transaction, converts
 * SubjectRealm rows to Subject with toSubject, and resumes the caller with the result. Each
 * observe method passes a query object's bound method to switchRealm, which builds LiveData from
 * findAllAsync results mapped to Subject. Writes build each stored row with the userId visible to
 * this dao.
 */
package app.attendance

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import android.util.Log
import app.data.RealmManager
import app.data.realm.SubjectRealm
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Subject
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Each constructor forwards its arguments unchanged to RealmDao: either a RealmManager, or an open
 * Realm plus a nullable partition key.
 */
class SubjectDao : RealmDao {
    constructor(realmApp: RealmManager) : super(realmApp)

    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    // MARK: Delete
    suspend fun deleteSubject(subject: Subject): Boolean =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(DeleteSubjectTransaction(subject, cont))
        }

    /**
     * Resumes with true only when a row with this _id existed and was removed together with its
     * related records through deleteRelated. Otherwise it resumes with false and changes nothing.
     */
    suspend fun deleteSubjectById(subjectId: String): Boolean =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(DeleteSubjectByIdTransaction(subjectId, cont))
        }

    suspend fun fetchAllSubjects(): List<Subject> =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(FetchAllSubjectsTransaction(cont))
        }

    /**
     * Both the planner and the subject id must match. plannerId is passed to equalTo as it stands,
     * even when null. If nothing matches, the result is null.
     */
    suspend fun fetchSubject(
        plannerId: String?,
        subjectId: String,
    ): Subject? =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(FetchSubjectTransaction(cont, plannerId, subjectId))
        }

    /**
     * Returns a detached list of Subject converted inside the transaction. A planner with no
     * subjects gives an empty list.
     */
    suspend fun fetchSubjectsByPlanner(plannerId: String): List<Subject> =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(FetchSubjectsByPlannerTransaction(cont, plannerId))
        }

    // MARK: Insert
    suspend fun insertSubject(subject: Subject): String? =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(InsertSubjectTransaction(subject, cont))
        }

    /**
     * On success it returns the ids of every given subject in input order. If a primary key
     * exception is caught, it returns an empty list, so a caller cannot tell which ids were
     * stored.
     */
    suspend fun insertSubjects(subjects: List<Subject>): List<String> =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(InsertSubjectsTransaction(subjects, cont))
        }

    /**
     * The LiveData emits null whenever no row matches both ids, including after the subject is
     * deleted.
     */
    fun observeSubject(
        plannerId: String,
        subjectId: String,
    ): LiveData<Subject?> =
        switchRealm(SubjectQuery(subjectId, plannerId)::querySubject)

    fun observeSubjectsByPlanner(plannerId: String): LiveData<List<Subject>> =
        switchRealm(PlannerSubjectsQuery(plannerId)::queryPlannerSubjects)

    /**
     * A null termId falls back to observeSubjectsByPlanner with no term filtering. Otherwise only
     * subjects with no terms, or with a term of that id, are emitted.
     */
    fun observeFilteredSubjects(
        plannerId: String,
        termId: Long?,
    ): LiveData<List<Subject>> =
        switchRealm(FilteredSubjectsQuery(this, plannerId, termId)::queryFilteredSubjects)

    /**
     * Returns 1 when a row with the subject's id already exists and has been overwritten. Returns
     * 0 when no such row exists, and in that case nothing is inserted.
     */
    suspend fun updateSubject(subject: Subject): Int =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(UpdateSubjectTransaction(subject, cont))
        }

    /** Deletes every subject of the planner (each with its related records); true when there was one. */
    suspend fun deleteSubjectsOfPlanner(plannerId: String?): Boolean =
        suspendCoroutine { cont ->
            getRealm().executeTransactionAsync { r ->
                val subjects = r.where(SubjectRealm::class.java).equalTo("planner._id", plannerId).findAll().toList()
                // toList has already copied the matched objects into a plain list, so this loop
                // walks a fixed list while each object deletes itself and its related records.
                subjects.forEach { it.deleteRelated() }
                // Resumes with true when at least one subject matched. An empty match gives false
                // with no writes.
                cont.resumeWith(Result.success(subjects.isNotEmpty()))
            }
        }

    /**
     * Nested classes for Realm operations
     */
    private inner class InsertSubjectTransaction(
        private val subject: Subject,
        private val cont: Continuation<String?>,
    ) : Realm.Transaction {
        /**
         * insertOrUpdate overwrites any row that has the same primary key. On
         * RealmPrimaryKeyConstraintException the error is logged and the caller gets null instead
         * of an exception.
         */
        override fun execute(realm: Realm) {
            try {
                realm.insertOrUpdate(SubjectRealm(subject, userId))
                cont.resumeWith(Result.success(subject.id))
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("SubjectDao", "Failed to insert Subject", e)
                cont.resumeWith(Result.success(null))
            }
        }
    }

    /**
     * This is an inner class so it can read userId from the enclosing dao. The same applies to
     * InsertSubjectTransaction and UpdateSubjectTransaction.
     */
    private inner class InsertSubjectsTransaction(
        private val subjects: List<Subject>,
        private val cont: Continuation<List<String>>,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            try {
                realm.insertOrUpdate(subjects.map { SubjectRealm(it, userId) })
                cont.resumeWith(Result.success(subjects.map { it.id }))
            } catch (e: RealmPrimaryKeyConstraintException) {
                Log.e("SubjectDao", "Failed to insert Subject", e)
                cont.resumeWith(Result.success(emptyList()))
            }
        }
    }

    private inner class UpdateSubjectTransaction(
        private val subject: Subject,
        private val cont: Continuation<Int>,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val subjectRealm =
                realm.where(SubjectRealm::class.java)
                    .equalTo("_id", subject.id)
                    .count()

            // Counting rows first keeps this an update only. insertOrUpdate alone would create a
            // missing row.
            if (subjectRealm > 0) {
                realm.insertOrUpdate(SubjectRealm(subject, userId))
                cont.resumeWith(Result.success(1)) // Update successful
            } else {
                cont.resumeWith(Result.success(0)) // Update failed
            }
        }
    }

    /**
     * This class is not inner because it needs only the id. It has the same logic as
     * DeleteSubjectTransaction, but takes a raw id.
     */
    private class DeleteSubjectByIdTransaction(
        private val subjectId: String,
        private val cont: Continuation<Boolean>,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val subjectRealm =
                realm.where(SubjectRealm::class.java)
                    .equalTo("_id", subjectId)
                    .findFirst()

            if (subjectRealm != null) {
                subjectRealm.deleteRelated()
            }
            cont.resumeWith(Result.success(subjectRealm != null))
        }
    }

    /**
     * Only subject.id is read. The other fields of the passed Subject play no part in finding or
     * deleting the row.
     */
    private class DeleteSubjectTransaction(
        private val subject: Subject,
        private val cont: Continuation<Boolean>,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            val subjectRealm =
                realm.where(SubjectRealm::class.java)
                    .equalTo("_id", subject.id)
                    .findFirst()

            if (subjectRealm != null) {
                subjectRealm.deleteRelated()
            }
            cont.resumeWith(Result.success(subjectRealm != null))
        }
    }

    /**
     * Returns subjects from every planner, with no filter.
     */
    private class FetchAllSubjectsTransaction(
        private val cont: Continuation<List<Subject>>,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            cont.resumeWith(
                Result.success(
                    realm
                        .where(SubjectRealm::class.java)
                        .findAll()
                        .map { it.toSubject() },
                ),
            )
        }
    }

    private class FetchSubjectsByPlannerTransaction(
        private val cont: Continuation<List<Subject>>,
        private val plannerId: String,
    ) : Realm.Transaction {
        override fun execute(realm: Realm) {
            cont.resumeWith(
                Result.success(
                    realm
                        .where(SubjectRealm::class.java)
                        .equalTo("planner._id", plannerId)
                        .findAll()
                        .map { it.toSubject() },
                ),
            )
        }
    }

    private class FetchSubjectTransaction(
        private val cont: Continuation<Subject?>,
        private val plannerId: String?,
        private val subjectId: String,
    ) : Realm.Transaction {
        /**
         * Collects all matches and keeps the first. Because the query also filters on the _id,
         * there is normally at most one match.
         */
        override fun execute(realm: Realm) {
            cont.resumeWith(
                Result.success(
                    realm
                        .where(SubjectRealm::class.java)
                        .equalTo("planner._id", plannerId)
                        .equalTo("_id", subjectId)
                        .findAll()
                        .map { it.toSubject() }
                        .firstOrNull(),
                ),
            )
        }
    }

    private class FilteredSubjectsQuery(
        private val dao: SubjectDao,
        private val plannerId: String,
        private val termId: Long?,
    ) {
        /**
         * The realm parameter goes unused on the null-term path, because that path delegates to
         * the dao's own observe method.
         */
        fun queryFilteredSubjects(realm: Realm): LiveData<List<Subject>> {
            if (termId == null) {
                return dao.observeSubjectsByPlanner(plannerId)
            }
            return realm
                .where(SubjectRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map(ScheduledSubjectsFilter(termId)::filterScheduledSubjects)
        }

        /**
         * Holds the termId so its method can be passed to LiveData.map as a bound reference.
         */
        class ScheduledSubjectsFilter(
            private val termId: Long?,
        ) {
            // Keeps subjects without terms and those linked to the given term
            fun filterScheduledSubjects(modelList: List<SubjectRealm>): List<Subject> =
                modelList
                    .filter { model ->
                        val termList = model.termItems
                        // Example with termId 5: a subject with a null or empty term list is kept,
                        // one with terms 3 and 5 is kept, and one with only term 3 is dropped.
                        val containsTerm =
                            termList.isNullOrEmpty() || termList.any { term -> term.getId() == termId }
                        containsTerm
                    }.map { it.toSubject() }
        }
    }

    private class PlannerSubjectsQuery(
        private val plannerId: String,
    ) {
        /**
         * The results are re-mapped to Subject each time the async results change, so observers
         * always get converted objects.
         */
        fun queryPlannerSubjects(realm: Realm): LiveData<List<Subject>> =
            realm
                .where(SubjectRealm::class.java)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map(SubjectsMapper::toSubjects)

        /**
         * An object gives a stable function reference to pass to map.
         */
        object SubjectsMapper {
            fun toSubjects(modelList: List<SubjectRealm>): List<Subject> = modelList.map { it.toSubject() }
        }
    }

    private class SubjectQuery(
        private val subjectId: String,
        private val plannerId: String,
    ) {
        /**
         * Both ids must match. The LiveData updates as the underlying results change.
         */
        fun querySubject(realm: Realm): LiveData<Subject?> =
            realm
                .where(SubjectRealm::class.java)
                .equalTo("_id", subjectId)
                .equalTo("planner._id", plannerId)
                .findAllAsync()
                .toRealmResults()
                .map(FirstSubjectMapper::firstSubject)

        object FirstSubjectMapper {
            // An empty result list gives null. Otherwise only the first row is converted.
            fun firstSubject(modelList: List<SubjectRealm>): Subject? =
                modelList
                    .firstOrNull()
                    ?.toSubject()
        }
    }

    companion object
}
