/*
 * Builds LessonViewModel2 for ViewModelProvider from the application and the three repositories
 * held by this factory, so each create call makes a new view model over the same repository
 * instances.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.LessonOccurrenceRepository

class LessonViewModelFactory(
    private val application: Application,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of LessonViewModel2, which
        // then receives a LessonViewModel2.
        if (modelClass.isAssignableFrom(LessonViewModel2::class.java)) {
            return LessonViewModel2(application, lessonRepository, lessonOccurrenceRepository, collaborativeTimetableRepository) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
