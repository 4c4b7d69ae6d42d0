package app.repository

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import preferences.AppPreferences
import app.attendance.PlannerDao
import app.livedata.StringPrefLiveData
import zalbevik.android.gradehelper.realm.Planner

private const val PREF_SELECTED_PLANNER_ID = "pref_selected_planner_id"
private const val PREF_SELECTED_SYNCED_PLANNER_ID = "pref_selected_synced_planner_id"
/**
 * Empty string marks "no planner selected". Both the stored default and the null fallback in
 * selectedPlannerId resolve to it.
 */
private const val NOT_ID = ""

class PlannerRepository(context: Context, private val plannerDao: PlannerDao) :
    BaseRepository(context) {

    private val preferences = AppPreferences.getPreferences(context)
    /**
     * Backed by the same key that setSelectedPlannerId writes, so observers see each new
     * selection.
     */
    internal val selectedPlannerIdPref = StringPrefLiveData(
        preferences,
        PREF_SELECTED_PLANNER_ID,
        NOT_ID
    )

    // suspend fun
    suspend fun insertPlanner(planner: Planner) = plannerDao.insertPlanner(planner)

    suspend fun updatePlanner(planner: Planner) = plannerDao.updatePlanner(planner)

    suspend fun deleteAllPlanners() = plannerDao.deleteAllPlanners()

    suspend fun getAllPlanners() = plannerDao.getAllPlanners()

    suspend fun deletePlanner(plannerId: String) = plannerDao.deletePlanner(plannerId)

    /** Null when no planner has this id. */
    suspend fun getPlanner(plannerId: String) = plannerDao.getPlannersById(plannerId).firstOrNull()

    /** Copies the planner with all its records under a new id; the DAO does it in getPlanner. */
    suspend fun duplicatePlanner(planner: Planner) = plannerDao.getPlanner(planner)

    /**
     * An unknown id, including NOT_ID, falls back to the first planner. With no planners at all,
     * the result is null.
     */
    suspend fun getPlannerByIdOrFirst(plannerId: String): Planner? {
        val planners = plannerDao.getAllPlanners()
        return planners.firstOrNull { it.id == plannerId } ?: planners.firstOrNull()
    }

    suspend fun getSelectedPlanner() = getPlannerByIdOrFirst(selectedPlannerId)

    /**
     * Read from preferences on every access, so it always reflects the last setSelectedPlannerId
     * call.
     */
    val selectedPlannerId get() = preferences.getString(PREF_SELECTED_PLANNER_ID, NOT_ID) ?: NOT_ID
    val selectedSyncedPlannerId get() = preferences.getString(PREF_SELECTED_SYNCED_PLANNER_ID, NOT_ID) ?: NOT_ID


    /**
     * Reports success only when insertPlanner returns a non-null result.
     */
    suspend fun savePlanner(planner: Planner): Boolean {
        return (plannerDao.insertPlanner(planner) != null)
    }

    // Live
    val plannersLive get() = plannerDao.observeAllPlanners()

    /**
     * Emits the first matching planner, or null if the observed list is empty.
     */
    fun getPlannerLiveById(plannerId: String): LiveData<Planner?> {
        return plannerDao.observePlanners(plannerId)
            .map { it.firstOrNull() }
    }

    /**
     * Re-evaluated on every change to any planner, so a deleted selection falls back to the first
     * planner.
     */
    fun getPlannerLiveOrFirst(plannerId: String): LiveData<Planner?> {
        return plannerDao.observeAllPlanners().map { planners ->
            planners.firstOrNull { it.id == plannerId } ?: planners.firstOrNull()
        }
    }


    fun setSelectedPlannerId(plannerId: String) {
        preferences.edit {
            putString(
                PREF_SELECTED_PLANNER_ID,
                plannerId
            )
        }
    }

    fun setSelectedSyncedPlannerId(plannerId: String) {
        preferences.edit {
            putString(
                PREF_SELECTED_SYNCED_PLANNER_ID,
                plannerId
            )
        }
    }

    /**
     * True only when updatePlanner reports a count above zero.
     */
    suspend fun updateExistingPlanner(planner: Planner): Boolean {
        return plannerDao.updatePlanner(planner) > 0
    }
}
