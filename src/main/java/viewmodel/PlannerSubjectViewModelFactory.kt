/*
 * Builds PlannerSubjectViewModel instances with the application and both repositories it was
 * given, so the provider can create that model with constructor arguments.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.PlannerRepository
import app.repository.SubjectRepository

class PlannerSubjectViewModelFactory constructor(
    private val application: Application,
    private val plannerRepository: PlannerRepository,
    private val subjectRepository: SubjectRepository
) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that PlannerSubjectViewModel is not assignable to is rejected with
        // an IllegalArgumentException.
        return if (modelClass.isAssignableFrom(PlannerSubjectViewModel::class.java)) {
            PlannerSubjectViewModel(application, plannerRepository, subjectRepository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
