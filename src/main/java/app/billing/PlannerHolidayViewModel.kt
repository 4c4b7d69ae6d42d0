/*
 * Exposes the selected planner's holidays as LiveData and deletes holidays in the view model's
 * scope. The selected planner id preference feeds a switchMap to that planner, or the first one,
 * and that planner feeds a second switchMap to its holiday stream. Changing the preference
 * therefore redirects holidays without any extra call.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.StringPrefLiveData
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Planner
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlannerHolidayViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {
    val holidays: LiveData<List<Holiday>>

    private val plannerIds: StringPrefLiveData =
        plannerRepository.selectedPlannerIdPref
    private val selectedPlanner = plannerIds.switchMap { plannerId: String ->
        plannerRepository.getPlannerLiveOrFirst(plannerId)
    }


    init {
        // With no planner or id the lambda returns null, so holidays follows no source and keeps
        // its last value.
        holidays = selectedPlanner.switchMap { planner: Planner? ->
            planner?.id?.let { holidayRepository.observeHolidays(it) }
        }
    }

    fun deleteHoliday(holiday: Holiday): Job =
        viewModelScope.launch {
            holidayRepository.deleteHoliday(holiday)
        }
}
