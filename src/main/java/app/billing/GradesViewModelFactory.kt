/*
 * Builds GradesViewModel for a ViewModelProvider from the application and the grade and term
 * repositories. Both create overloads route through one private builder, so the result is the same
 * with or without CreationExtras.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.repository.GradeRepository
import app.repository.TermRepository

class GradesViewModelFactory(
    private val application: Application,
    private val gradeRepository: GradeRepository,
    private val termRepository: TermRepository
) : ViewModelProvider.AndroidViewModelFactory(application) {

    private fun createViewModel(modelClass: Class<*>): ViewModel {
        // True when GradesViewModel is the requested class or a subtype of it, so asking for
        // ViewModel also yields a GradesViewModel.
        if (modelClass.isAssignableFrom(GradesViewModel::class.java)) {
            return GradesViewModel(application, gradeRepository, termRepository)
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return createViewModel(modelClass) as T
    }

    /**
     * The extras are ignored; construction relies only on the fields captured by this factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return createViewModel(modelClass) as T
    }
}
