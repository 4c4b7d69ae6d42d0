/*
 * Builds SubjectViewModel instances for ViewModelProvider, passing the application and the
 * planner, subject, term and teacher repositories in constructor order; any unrelated requested
 * class throws IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TermRepository

class SubjectViewModelFactory(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository,
    private val termRepository: TermRepository,
    private val teacherRepository: TeacherRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes for SubjectViewModel or any supertype such as ViewModel, so the
        // unchecked cast to T holds.
        if (modelClass.isAssignableFrom(SubjectViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SubjectViewModel(
                application,
                plannerRepository,
                subjectRepository,
                termRepository,
                teacherRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
