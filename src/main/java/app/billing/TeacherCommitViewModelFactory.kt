/*
 * Builds TeacherCommitFragmentViewModel from the application and the planner and teacher
 * repositories held by this factory. It extends AndroidViewModelFactory but overrides both create
 * overloads, so the extras-based path runs the same class check. Any other requested class throws
 * IllegalArgumentException instead of falling back to the base factory.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.PlannerRepository
import app.repository.TeacherRepository
import zalbevik.android.gradehelper.viewmodel.TeacherCommitFragmentViewModel

class TeacherCommitViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val teacherRepository: TeacherRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for TeacherCommitFragmentViewModel itself or any supertype of it passed as
        // modelClass.
        if (modelClass.isAssignableFrom(TeacherCommitFragmentViewModel::class.java)) {
            return TeacherCommitFragmentViewModel(
                application,
                plannerRepository,
                teacherRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    // Extras are ignored; the repositories given to this factory are used instead
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        create(modelClass)
}
