/*
 * Holds the editable state of a holiday form (name, start and end date, recurring flag) and turns
 * it into repository calls. It can create a new holiday or update a loaded one. Dates and the flag
 * live in StateFlows that the setters overwrite, while the name LiveData is filled only by
 * loadHoliday. createHoliday builds a fresh Holiday from the current values. saveHoliday works
 * only after loadHoliday has found a holiday, because it edits that stored instance.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import zalbevik.android.gradehelper.realm.Holiday
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HolidayFormViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {
    private val _holidayName = MutableLiveData<String?>()
    val holidayName: LiveData<String?>
        get() = _holidayName
    private val _startDate = MutableStateFlow(LocalDate.now())
    val startDate: StateFlow<LocalDate>
        get() = _startDate
    /**
     * The end date defaults to seven days after today, so a new form starts out spanning one week.
     */
    private val _endDate = MutableStateFlow(LocalDate.now().plusDays(7))
    val endDate: StateFlow<LocalDate>
        get() = _endDate
    private val _recurring = MutableStateFlow(true)
    val recurring: StateFlow<Boolean>
        get() = _recurring

    private var holiday: Holiday? = null

    suspend fun createHoliday(name: String): Boolean {
        // Without a selected planner nothing is built and false is returned.
        val planner = plannerRepository.getSelectedPlanner() ?: return false

        val holiday = Holiday(
            id = UUID.randomUUID().toString(),
            planner = planner,
            name = name,
            startDate = _startDate.value,
            endDate = _endDate.value,
            pushSchedule = _recurring.value
        )

        // Success is judged only by whether the repository returns a non-null id.
        return holidayRepository.getHolidayId(holiday) != null
    }

    fun loadHoliday(holidayId: String): Job =
        viewModelScope.launch {
            val holiday = holidayRepository.getHolidaysInRange(plannerRepository.selectedPlannerId, holidayId)
            // When nothing matches, the stored holiday and all form values stay as they were.
            holiday?.let {
                this@HolidayFormViewModel.holiday = it
                _holidayName.value = it.name
                _startDate.value = it.startDate
                _endDate.value = it.endDate
                _recurring.value = it.pushSchedule
            }
        }

    fun setEndDate(endDate: LocalDate) {
        _endDate.value = endDate
    }

    fun setRecurring(recurring: Boolean) {
        _recurring.value = recurring
    }

    fun setStartDate(startDate: LocalDate) {
        _startDate.value = startDate
    }

    suspend fun saveHoliday(name: String): Boolean {
        // Returns false when loadHoliday has not stored a holiday or the name is blank.
        val holiday = holiday ?: return false
        if (name.isBlank()) return false

        // The stored instance is changed in place, so its fields already hold the new values
        // before the repository call runs.
        holiday.name = name
        holiday.startDate = _startDate.value
        holiday.endDate = _endDate.value
        holiday.pushSchedule = _recurring.value

        return holidayRepository.updateExistingHoliday(holiday)
    }
}
