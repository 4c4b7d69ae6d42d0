/*
 * Creates PlannerTeacherViewModel from the application and both repositories held by this factory,
 * for a ViewModelProvider to call.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.TeacherRepository

class PlannerTeacherViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val teacherRepository: TeacherRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PlannerTeacherViewModel::class.java)) {
            // Reached only when modelClass is PlannerTeacherViewModel or a supertype of it; any
            // other class ends in IllegalArgumentException.
            return PlannerTeacherViewModel(application, plannerRepository, teacherRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
