/*
 * Exposes the attendance records of whichever planner setPlanner last chose, plus a pair of limits
 * read from shared preferences. Changing the planner swaps the repository stream that attendances
 * follows.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.data.Attendance
import app.livedata.IntPrefLiveData
import app.livedata.combine2
import preferences.AppPreferences
import app.repository.AttendanceRepository
import zalbevik.android.gradehelper.realm.Planner

class AttendanceStatsViewModel(
    application: Application,
    private val attendanceRepository: AttendanceRepository
) : AndroidViewModel(application) {

    private val plannerLiveData = MutableLiveData<Planner?>()

    /**
     * Both limits pass 14 as the default value for their preference key.
     */
    private val maxAbsences = IntPrefLiveData(AppPreferences.getPreferences(application), "maxAbs", 14)
    private val maxDelays = IntPrefLiveData(AppPreferences.getPreferences(application), "maxDelays", 14)

    /**
     * Emits pairs in the order (maxAbsences, maxDelays).
     */
    val statistics = combine2(maxAbsences, maxDelays) { absences, delays -> Pair(absences, delays) }

    val attendances = plannerLiveData.switchMap {
        if (it != null) {
            attendanceRepository.getAttendanceFlow(it.id)
        } else {
            // Returning null from switchMap detaches the previous source, so for a null planner
            // attendances keeps its last value and gets no new ones.
            null
        }
    }

    fun setPlanner(planner: Planner?) {
        plannerLiveData.value = planner
    }

    /**
     * The attendance screen's delete confirmation calls this: the record is deleted (the first
     * commit reached the DAO's delete through the repository's insertAttendance).
     */
    suspend fun addAttendance(attendance: Attendance) =
        attendanceRepository.deleteAttendance(attendance)

}
