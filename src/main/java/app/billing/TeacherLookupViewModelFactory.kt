/*
 * Creates PlannerTeacherLookupViewModel from the application and the single TeacherRepository this
 * factory holds. Both create overloads route through the same class check, so the base
 * AndroidViewModelFactory builds nothing itself, and other classes throw IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.TeacherRepository

class TeacherLookupViewModelFactory(
    private val application: Application,
    private val teacherRepository: TeacherRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches the class itself or any supertype of it.
        if (modelClass.isAssignableFrom(PlannerTeacherLookupViewModel::class.java)) {
            return PlannerTeacherLookupViewModel(application, teacherRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    // Extras are ignored; the repository given to this factory is used instead
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        create(modelClass)
}
