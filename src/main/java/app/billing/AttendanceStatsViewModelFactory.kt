/*
 * Extends AndroidViewModelFactory so that both create overloads, with and without CreationExtras,
 * go through one private builder. That builder makes AttendanceStatsViewModel from the stored
 * application and repository.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.AttendanceRepository

class AttendanceStatsViewModelFactory(
    private val application: Application,
    private val attendanceRepository: AttendanceRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    
    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(modelClass: Class<*>): ViewModel {
        if (modelClass.isAssignableFrom(AttendanceStatsViewModel::class.java)) {
            return AttendanceStatsViewModel(application, attendanceRepository)
        }

        // Other classes fail here rather than falling back to the parent factory's creation.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return this.createViewModel(modelClass) as T
    }

    /**
     * The extras are ignored; only the constructor arguments are used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return this.createViewModel(modelClass) as T
    }
}
