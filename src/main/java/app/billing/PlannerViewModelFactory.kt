/*
 * Gives a ViewModelProvider a PlannerViewModel built from the application; any class that is not
 * PlannerViewModel or a supertype of it throws IllegalArgumentException.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PlannerViewModelFactory(private val application: Application): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>):T {
        return if (modelClass.isAssignableFrom(PlannerViewModel::class.java)) {
            PlannerViewModel(application) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
