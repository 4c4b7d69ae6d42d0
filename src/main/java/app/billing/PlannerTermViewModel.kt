/*
 * Follows the selected planner through a chain of LiveData. The selected-id preference drives the
 * planner lookup, and the planner drives the terms lookup, so changing the selection refreshes
 * termsLiveData. saveTerms waits for the current planner, attaches it to rebuilt terms and upserts
 * them under that planner's id.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.switchMap
import app.repository.PlannerRepository
import app.repository.TermRepository
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import kotlinx.coroutines.flow.first

/**
 * ViewModel class for the fragments that use [Planner] and [Term] objects.
 *
 * This needs a [PlannerViewModelFactory4] to be created.
 *
 * @see PlannerViewModelFactory4
 */
class PlannerTermViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository
) : AndroidViewModel(application) {
    private val plannerSource = plannerRepository.selectedPlannerIdPref
    /**
     * switchMap drops the previous planner source and subscribes to the new one each time the
     * selected id changes.
     */
    private val plannerLiveData = plannerSource.switchMap(plannerRepository::getPlannerLiveById)

    val termsLiveData = plannerLiveData.switchMap {
        // When the planner or its id is null, the lambda yields null, so the terms source is
        // dropped.
        it?.id?.let(termRepository::getTermsLive)
    }

    /**
     * Save terms to the stored data.
     *
     * @param terms Terms to save.
     * @return `true` if terms are successfully saved.
     */
    suspend fun saveTerms(terms: List<Term>): Boolean {
        // An empty list returns false without contacting the repository.
        if (terms.isEmpty()) return false

        // Suspends until the planner LiveData emits, and returns false if no planner is currently
        // selected.
        val planner = plannerLiveData.asFlow().first()
            ?: return false

        // Each term is rebuilt with Term(it) and given the current planner before the upsert,
        // whose result is returned.
        return termRepository
            .upsertTerms(
                planner.id,
                terms = terms.map { Term(it).apply { this.planner = planner } }
            )
    }

}
