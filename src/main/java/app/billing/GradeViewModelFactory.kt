/*
 * Builds GradeViewModel instances and passes in the application and repository it holds, because
 * the ViewModel's constructor takes arguments.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.GradeRepository

class GradeViewModelFactory(

    private val application: Application,
    private val gradeRepository: GradeRepository

) : ViewModelProvider.Factory {
    /**
     * isAssignableFrom matches a request for GradeViewModel or for any of its supertypes.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GradeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GradeViewModel(application, gradeRepository) as T
        }
        // Every other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
