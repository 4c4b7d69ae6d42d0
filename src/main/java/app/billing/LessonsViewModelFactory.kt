/*
 * Builds LessonsViewModel for a ViewModelProvider from the stored Application, and rejects with
 * IllegalArgumentException any class that LessonsViewModel cannot be assigned to.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
internal class LessonsViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(LessonsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        return LessonsViewModel(application) as T
    }
}
