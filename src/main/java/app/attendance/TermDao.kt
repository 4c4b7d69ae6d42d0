/*
 * Loads, observes and replaces a planner's terms. Each suspend method builds a Realm.Transaction,
 * passes it to executeTransactionAsync and stays suspended until that transaction resumes its continuation. All
 * reads keep only records whose isCurrentValue is true, convert them to Term and sort them by
 * termId. A replacement first builds placeholder records marked not current for ids 1 up to the
 * highest stored id, then writes the given terms marked current. insertTerms splits a mixed list
 * by planner id and runs one replacement per planner.
 */
package app.attendance

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.data.RealmManager
import app.data.toRealmResults
import zalbevik.android.gradehelper.realm.Term
import io.realm.Realm
import io.realm.exceptions.RealmPrimaryKeyConstraintException
import app.data.realm.PlannerRecord
import app.data.realm.RealmTerm
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * Store and access operations for [Term]s
 */
class TermDao : RealmDao {

    constructor(realmApp: RealmManager) : super(realmApp)
    constructor(realm: Realm, partitionKey: String?) : super(realm, partitionKey)

    /**
     * Retrieve all current Terms, sorted by their id.
     */
    suspend fun getAllTerms(): List<Term> {
        // The caller resumes only through the transaction's resumeWith call; it resumes with terms
        // from every planner, not just one.
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(LoadTermsTransaction(cont))
        }
    }

    /**
     * Retrieve all Terms for a planner with the specified [plannerId].
     */
    suspend fun getTermsByPlanner(plannerId: String): List<Term> {
        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(LoadPlannerTermsTransaction(cont, plannerId))
        }
    }

    /**
     * Insert the terms, grouped by the planner they are assigned to.
     */
    suspend fun insertTerms(terms: List<Term>) : Boolean {
        // Terms whose planner or planner id is null are dropped here and never stored. For
        // example, planner ids A, A, B and null give [A, B].
        val planners = terms.map { it.planner }.mapNotNull { it?.id }.distinct()
        // When no term carries a planner id, nothing is written, yet the call still reports
        // success.
        if (planners.isEmpty()) {
            return true
        }

        for (planner in planners) {
            try {
                val plannerTerms = terms.filter { it.planner?.id == planner }

                // This throws IllegalArgumentException when a group breaks the preconditions, such
                // as a termId gap. A failure result from the transaction is also thrown here.
                replaceTermsForPlanner(planner, plannerTerms)
            } catch (e: Exception) {
                Log.e("TermDao", "Error while inserting terms", e)
                // Planners handled before the failure stay written, and the remaining planners are
                // skipped.
                return false
            }
        }

        return true
    }

    /**
     * Observe the terms for the planner with the specified [plannerId].
     */
    fun observeTermsByPlanner(plannerId: String): LiveData<List<Term>> {
        val query = PlannerTermsQuery(plannerId)
        return switchRealm(query)
    }

    /**
     * Replace the terms for a planner with the specified [plannerId].
     */
    suspend fun replaceTermsForPlanner(plannerId: String, terms: List<Term>) : List<Long> {
        require(terms.isNotEmpty()) { "The list of terms cannot be empty" }
        require(terms.none { it.planner?.id != plannerId }) { "The specified plannerId does not coincide with a planner a term is assigned to: $plannerId" }
        // Terms must arrive ordered with termIds 1, 2, 3 and so on. For example, [1, 3] fails
        // because index 1 expects 2, and [2, 1] fails as well.
        require(terms.withIndex().none { (index, term) -> (index + 1).toLong() != term.id }) { "Indices of terms must match their ids" }

        return suspendCoroutine { cont ->
            getRealm().executeTransactionAsync(InsertTermsTransaction(plannerId, terms, cont, this))
        }
    }

    /** Deletes every term record of the planner; true when there was one. */
    suspend fun deleteTermsOfPlanner(plannerId: String?): Boolean = suspendCoroutine { cont ->
        getRealm().executeTransactionAsync {
            cont.resumeWith(Result.success(it.where(RealmTerm::class.java).equalTo("planner._id", plannerId).findAll().deleteAllFromRealm()))
        }
    }

    /**
     * These classes hold no TermDao reference, so InsertTermsTransaction is given one explicitly
     * for getUserId.
     */
    companion object {
        class LoadTermsTransaction(
            private val continuation: Continuation<List<Term>>
        ) : Realm.Transaction {
            override fun execute(realm: Realm) {
                // Placeholders written by InsertTermsTransaction have isCurrentValue false, so
                // this filter removes them.
                val terms = realm.where(RealmTerm::class.java).findAll()
                    .filter { it.isCurrent() }
                    .map { it.toTerm() }
                    .sortedWith(TermIndexComparator())

                continuation.resumeWith(Result.success(terms))
            }

            class TermIndexComparator : Comparator<Term> {
                override fun compare(a: Term, b: Term) = compareValues(a.id, b.id)
            }
        }

        class LoadPlannerTermsTransaction(
            private val continuation: Continuation<List<Term>>,
            private val plannerId: String
        ) : Realm.Transaction {
            override fun execute(realm: Realm) {
                val terms = realm.where(RealmTerm::class.java).equalTo("planner._id", plannerId)
                    .findAll()
                    .filter { it.isCurrent() }
                    .map { it.toTerm() }
                    .sortedWith(PlannerTermIndexComparator())

                continuation.resumeWith(Result.success(terms))
            }

            class PlannerTermIndexComparator : Comparator<Term> {
                override fun compare(a: Term, b: Term): Int = compareValues(a.id, b.id)
            }
        }

        /**
         * A query that returns all Terms assigned to a planner with the specified [plannerId],
         * provided they are the current values for that term.
         *
         * @property plannerId Id of the planner to retrieve the terms from.
         */
        class PlannerTermsQuery(private val plannerId: String) : Function1<Realm, LiveData<List<Term>>> {
            override fun invoke(realm: Realm): LiveData<List<Term>> {
                return queryPlannerTerms(realm)
            }

            private fun queryPlannerTerms(realm: Realm): LiveData<List<Term>> {
                // The query result still contains placeholder records; sortTerms removes them.
                val query = realm.where(RealmTerm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAllAsync()
                    .toRealmResults()

                // sortTerms is passed as a plain function reference, so it carries no state from
                // this query.
                return query.map(TermListSorter::sortTerms)
            }
        }

        /**
         * Provides a function that keeps the current values of the specified list of [RealmTerm]s,
         * converts them into [Term]s and returns them sorted by their id.
         */
        object TermListSorter {
            /**
             * The same filter, conversion and ordering as the two load transactions, so observed
             * and loaded lists match.
             */
            fun sortTerms(terms: List<RealmTerm>): List<Term> {
                return terms
                    .filter { it.isCurrent() }
                    .map { it.toTerm() }
                    .sortedWith(SortedTermIndexComparator())
            }

            class SortedTermIndexComparator :
                Comparator<Term> {
                override fun compare(a: Term, b: Term) = compareValues(a.id, b.id)
            }
        }

        /**
         * Insert the specified [terms] and placeholders for the previously stored ones.
         *
         * 1. Save a placeholder with isCurrentValue = false for every id up to the highest stored one
         * 2. Save all terms with isCurrentValue = true
         *
         * @param plannerId Id of the planner to insert the terms to.
         * @param terms List of terms to save.
         * @param continuation Continuation for the continuation of the parent function
         */
        class InsertTermsTransaction(
            private val plannerId: String,
            private val terms: List<Term>,
            private val continuation: Continuation<List<Long>>,
            private val dao: TermDao
        ) : Realm.Transaction {
            override fun execute(realm: Realm) {
                val planner = realm.where(PlannerRecord::class.java).equalTo("_id", plannerId)
                    .findAll()
                    .firstOrNull()
                    ?.toPlanner()

                // An unknown plannerId writes nothing and resumes with an empty list instead of a
                // failure.
                if (planner == null) {
                    // No planner found for the id - return
                    continuation.resumeWith(Result.success(emptyList()))
                    return
                }

                // Save placeholder terms for all ids up to the highest stored one
                val maxTerm = realm.where(RealmTerm::class.java)
                    .equalTo("planner._id", plannerId)
                    .findAll()
                    .map { it.getId() }
                    .maxOrNull()

                // maxTerm is null when the planner has no stored terms, so no placeholders are
                // built.
                if (maxTerm != null) {
                    // Every id from 1 to the highest stored id gets a placeholder with null name
                    // and dates, marked not current. For example, stored ids 1 to 3 with new terms
                    // 1 and 2 give placeholders 1, 2 and 3, and only 1 and 2 are then written as
                    // current.
                    val initialTerms = (1..maxTerm).map {
                        RealmTerm(
                            Term(
                                id = it,
                                planner = planner,
                                name = null,
                                start_on = null,
                                end_on = null
                            ), dao.getUserId()
                        ).also { t -> t.setCurrent(false) }
                    }

                    // Save placeholder terms
                    realm.insertOrUpdate(initialTerms)
                }

                // Save the provided terms
                try {
                    // dao.getUserId() is called once per term, and each term is marked current so
                    // the reads above keep it.
                    val storeTerms = terms.map { RealmTerm(it, dao.getUserId()).also { t -> t.setCurrent(true) } }
                    realm.insertOrUpdate(storeTerms)

                    // Resumes with the termIds in input order, which replaceTermsForPlanner
                    // returns, for example [1, 2].
                    continuation.resumeWith(Result.success(terms.map { it.id }))
                } catch (e: RealmPrimaryKeyConstraintException) {
                    Log.e("TermDao", "Failed to insert Term", e)
                    // Only primary-key conflicts become a failure result here. The suspended
                    // caller then throws this exception, and other exceptions are not caught in
                    // this block.
                    continuation.resumeWith(Result.failure(e))
                }
            }
        }
    }
}
