/*
 * Holds the editable fields of one attendance record as LiveData for a form, and saves records
 * against the currently selected planner. loadAttendance reads a stored record into the five field
 * streams and remembers its id. updateAttendance needs that id, so it returns false unless a load
 * has succeeded first. createAttendance assigns a fresh random id instead. Both save paths return
 * false when no planner is selected.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.Attendance
import app.repository.AttendanceRepository
import app.repository.PlannerRepository
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID

class AttendanceViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val attendanceRepository: AttendanceRepository
) : AndroidViewModel(application) {

    /**
     * Set only by a successful loadAttendance; null means no stored record is being edited.
     */
    private var attendanceId: String? = null

    private val _categoryLiveData = MutableLiveData<Attendance.AttendanceStatus>()
    private val _dateLiveData = MutableLiveData<LocalDate>()
    private val _timeLiveData = MutableLiveData<LocalTime>()
    /**
     * The excused flag and the note have no setters here; only loadAttendance fills them.
     */
    private val _excusedLiveData = MutableLiveData<Boolean>()
    private val _noteLiveData = MutableLiveData<String>()

    /**
     * Status choices offered for a record, kept in this fixed order.
     */
    val categories = arrayOf(
        Attendance.AttendanceStatus.ABSENT,
        Attendance.AttendanceStatus.TARDY,
        Attendance.AttendanceStatus.LEFT_EARLY
    )

    val categoryLiveData: LiveData<Attendance.AttendanceStatus>
        get() = _categoryLiveData

    val dateLiveData: LiveData<LocalDate>
        get() = _dateLiveData

    val timeLiveData: LiveData<LocalTime>
        get() = _timeLiveData

    val excusedLiveData: LiveData<Boolean>
        get() = _excusedLiveData

    val noteLiveData: LiveData<String>
        get() = _noteLiveData

    fun setCategory(category: Attendance.AttendanceStatus) {
        this._categoryLiveData.value = category
    }
    fun setDate(date: LocalDate) {
        this._dateLiveData.value = date
    }
    fun setTime(time: LocalTime) {
        this._timeLiveData.value = time
    }

    suspend fun createAttendance(attendance: Attendance) : Boolean {
        val planner = plannerRepository.getSelectedPlanner() ?: return false

        // The passed object is changed in place and gets a new random id on every call, so saving
        // the same object twice gives two different ids.
        attendance.id = UUID.randomUUID().toString()
        attendance.planner = planner

        // Success means the repository returned a non-null result.
        return attendanceRepository.updateAttendance(attendance) != null
    }

    /**
     * Runs in viewModelScope, so the returned Job is cancelled when the ViewModel is cleared. A
     * missing planner or record leaves every field and the stored id unchanged.
     */
    fun loadAttendance(attendanceId: String) = viewModelScope.launch {
        val planner = plannerRepository.getSelectedPlanner() ?: return@launch
        val attendance = attendanceRepository.getAttendance(planner.id, attendanceId) ?: return@launch

        this@AttendanceViewModel.attendanceId = attendance.id
        _categoryLiveData.value = attendance.category
        // Date and time come from one datetime value; for example, a value at 08:30 gives its
        // calendar day as the date and 08:30 as the time.
        _dateLiveData.value = attendance.datetime.toLocalDate()
        _timeLiveData.value = attendance.datetime.toLocalTime()
        _excusedLiveData.value = attendance.excuse
        // A null remark becomes an empty string, so observers never receive null here.
        _noteLiveData.value = attendance.remarks ?: ""
    }

    suspend fun updateAttendance(attendance: Attendance) : Boolean {
        val planner = plannerRepository.getSelectedPlanner() ?: return false
        // Fails unless loadAttendance has found a record earlier in this ViewModel's life.
        val id = this.attendanceId ?: return false

        attendance.id = id
        attendance.planner = planner

        return attendanceRepository.updateExistingAttendance(attendance)
    }
}
