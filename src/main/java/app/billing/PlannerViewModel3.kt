/*
 * Exposes planner data to the UI as LiveData and passes planner edits on to the repositories. The
 * repository's planner list is sorted by name. It is then combined with planners observed in the
 * local realm, the sync-realm flag and a hidden-card preference to decide the sync UI state. The
 * same preference and a migration flag decide whether the migration card shows. The suspend
 * methods run in viewModelScope's context and report their outcome as a Boolean.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.data.plannerQuery
import app.livedata.BooleanPrefLiveData
import app.livedata.combine2
import app.livedata.combine4
import preferences.AppPreferences
import app.repository.PlannerRepository
import app.repository.TermRepository
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Term
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.withContext

class PlannerViewModel3(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository
) : AndroidViewModel(application) {

    private val appDatabase = (application as MyApplication).createDatabase()
    private val preferences = AppPreferences.getPreferences(application)

    /**
     * When the local realm or its query is absent, this falls back to a MutableLiveData that is
     * never given a value here.
     */
    private val currentTermLive: LiveData<List<Planner>> =
        appDatabase.getLocalRealm()?.let { realm -> realm.plannerQuery().observeAllPlanners() }
            ?: MutableLiveData<List<Planner>>()

    val sortedPlanners: LiveData<List<Planner>> =
        plannerRepository.plannersLive.map { plannersList ->
            PlannerSorter.sortPlannersByName(plannersList)
        }

    val plannerFlow: LiveData<String> = plannerRepository.selectedPlannerIdPref

    val syncEnabledPref: LiveData<Boolean> = BooleanPrefLiveData(preferences, "pref_sync_enabled", false)

    /**
     * Both combined values read this preference, so setting it to true makes both syncUiState and
     * migrationCardVisible false.
     */
    private val migrationCardHiddenPref = BooleanPrefLiveData(
        preferences,
        "pref_sync_migration_card_hidden",
        false
    )
    val migrationRunning = MutableLiveData(false)

    val terms: LiveData<Boolean>
        get() = appDatabase.getIsSyncRealmFlow()

    val syncUiState = combine4(
        sortedPlanners,
        currentTermLive,
        terms,
        migrationCardHiddenPref,
        NewPlannerChecker::hasNewPlanners
    )

    val migrationCardVisible = combine2(
        migrationRunning,
        migrationCardHiddenPref,
        AndNotCombiner::combineAndNot
    )

    object PlannerSorter {
        object NameComparator : Comparator<Planner> {
            override fun compare(p1: Planner, p2: Planner): Int {
                return compareValues(p1.name, p2.name)
            }
        }

        fun sortPlannersByName(planners: List<Planner>): List<Planner> {
            return planners.sortedWith(NameComparator)
        }
    }

    object NewPlannerChecker {
        fun hasNewPlanners(
            planners: List<Planner>?,
            currentTerm: List<Planner>?,
            isSyncRealm: Boolean?,
            hidden: Boolean?
        ): Boolean {
            // Any input that has no value yet is reported as false rather than null.
            if (planners == null || currentTerm == null || isSyncRealm == null || hidden == null) {
                return false
            }

            if (hidden) {
                return false
            }

            // Planners in the local realm whose id is not among the repository's planners
            val newPlanners = currentTerm.filter { planner -> planners.none { it.id == planner.id } }

            // Example: local ids {a, b} and repository ids {a} leave b as new, so the result is
            // true only when the sync realm flag is true.
            return newPlanners.isNotEmpty() && isSyncRealm
        }
    }

    object AndNotCombiner {
        fun combineAndNot(a: Boolean?, b: Boolean?): Boolean? {
            // The result stays null until both inputs have values. Running true with hidden false
            // gives true, and hidden true always gives false.
            return if (a != null && b != null) a && !b else null
        }
    }

    /**
     * Returns false when getPlanner yields null, and otherwise the result of deletePlanner on
     * the planner it returned.
     */
    suspend fun removePlanner(index: String): Boolean = withContext(viewModelScope.coroutineContext) {
        val planner = plannerRepository.getPlanner(index) ?: return@withContext false
        plannerRepository.deletePlanner(planner.id)
    }

    suspend fun findPlanner(id: String) = plannerRepository.getPlanner(id)

    suspend fun savePlanner(planner: Planner): Boolean {
        // The result of savePlanner is taken first and returned at the end, and the terms below
        // are upserted whatever it is.
        val success = plannerRepository.savePlanner(planner)

        val id = planner.id

        // Two default terms for the planner
        val terms = listOf(
            Term(1L, planner, null, null, null),
            Term(2L, planner, null, null, null)
        )

        termRepository.upsertTerms(id, terms)

        return success
    }

    suspend fun renamePlanner(id: String, newName: String): Boolean = withContext(viewModelScope.coroutineContext) {
        val planner = plannerRepository.getPlanner(id) ?: return@withContext false

        // The new name is set on the planner returned by getPlanner before that planner goes to
        // updateExistingPlanner, whose result is returned.
        planner.name = newName

        return@withContext plannerRepository.updateExistingPlanner(planner)
    }
}
