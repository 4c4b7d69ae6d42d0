/*
 * Builds AttendanceViewModel for a ViewModelProvider and hands it the application and both
 * repositories that were given to the factory.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.AttendanceRepository
import app.repository.PlannerRepository

class AttendanceViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val attendanceRepository: AttendanceRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts AttendanceViewModel or any supertype of it, such as ViewModel,
        // so the unchecked cast to T holds.
        if (modelClass.isAssignableFrom(AttendanceViewModel::class.java)) {
            return AttendanceViewModel(
                application,
                plannerRepository,
                attendanceRepository
            ) as T
        }

        // Any other requested class is rejected with this exception.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
