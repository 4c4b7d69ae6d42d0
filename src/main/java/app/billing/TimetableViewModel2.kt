/*
 * Exposes the selected planner and the selected timetable as LiveData, both following the
 * selection ids held by the repositories.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.switchMap
import app.livedata.combine2
import app.repository.PlannerRepository
import app.repository.TimetableRepository

class TimetableViewModel2(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
) : AndroidViewModel(application) {

    private val plannerId = plannerRepository.selectedPlannerIdPref
    private val timetableId = timetableRepository.selectedTimetableIdPref

    /**
     * Pairs both ids so that timetableLive reacts when either one changes.
     */
    private val plannerAndTimetable = plannerId.combine2(timetableId) { pId, tId -> pId to tId }

    val planner = plannerId.switchMap {
        plannerRepository.getPlannerLiveById(it)
    }

    /**
     * Only a full id pair loads a timetable. With either id null, switchMap gets no source and
     * timetableLive keeps its last value.
     */
    val timetableLive = plannerAndTimetable.switchMap { (pId, tId) ->
        if (pId != null && tId != null) {
            timetableRepository.getTimetableLive(pId, tId)
        } else null
    }
}
