/*
 * Holds the lesson chosen on a lesson screen. Setters push the timetable, lesson id, occurrence id
 * and date into MutableLiveData, and derived LiveData chains these into the lesson that is shown.
 * The lesson is looked up in the timetable's lesson repository through a switchMap and,
 * separately, matched by id in the collaborative lesson list; lessonState prefers the timetable
 * lesson. setTimetable and setLessonInfo must run before the suspend actions, which read the
 * current values directly and return false when any of them is still unset.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.livedata.combine2
import app.livedata.combine3
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.LessonOccurrenceRepository
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonInstanceException
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.realm.Timetable
import timetable.LessonWithOccurrenceIdAndDate
import java.time.LocalDate

class LessonViewModel2(
    application: Application,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
) : AndroidViewModel(application) {
    private val plannerLive = MutableLiveData<Planner>()
    private val timetableLive = MutableLiveData<Timetable>()
    private val lessonId = MutableLiveData<String>()
    private val lessonOccurrenceId = MutableLiveData<String>()
    private val selectedDate = MutableLiveData<LocalDate>()
    private val selectedTimetableLessons: LiveData<TimetableSelection>
    private val lessonForSelection: LiveData<Lesson?>
    private val collaborativeLessons: LiveData<CollaborativeLesson?>
    val lessonState: LiveData<LessonWithDate>
    val lessonOccurrences: LiveData<List<Teacher>?>
    val lessonName: LiveData<String?>

    init {
        // Combines the current timetable and lesson id into one selection, so the lookup below
        // reruns when either changes.
        selectedTimetableLessons = timetableLive.combine2(lessonId, ::TimetableSelection)
        lessonForSelection =
            selectedTimetableLessons.switchMap { selection ->
                val timetableId = selection.timetable?.id ?: return@switchMap null
                val selectedLessonId = selection.lessonId ?: return@switchMap null
                lessonRepository.getLessonLiveData(timetableId, selectedLessonId)
            }
        // Matches the selected id against the whole collaborative lesson list. No match, or a list
        // that has not loaded yet, gives null.
        collaborativeLessons = lessonId.combine2(
            collaborativeTimetableRepository.getLessonsWithOccurrences().asLiveData()
        ) { selectedLessonId: String?, lessons: List<CollaborativeLesson>? ->
            lessons?.firstOrNull { it.id == selectedLessonId }
        }
        // The timetable lesson wins over the collaborative one when both exist. Either one may be
        // null, and so may the date.
        lessonState = lessonForSelection.combine3(
            collaborativeLessons,
            selectedDate
        ) { lesson: Lesson?, collaborativeLesson: CollaborativeLesson?, date: LocalDate? ->
            LessonWithDate(lesson ?: collaborativeLesson, date)
        }
        // Both projections follow lessonState, so they give null while no lesson has resolved.
        lessonOccurrences = lessonState.map { it.lesson?.teachers }
        lessonName = lessonState.map { it.lesson?.note }
    }

    /**
     * Deletes the selected lesson. It looks first in the timetable's lesson repository, then in
     * the collaborative repository by id alone. It returns false if either id is unset or neither
     * lookup finds the lesson; otherwise it returns the repository's own result.
     */
    suspend fun hasLessonInTimetable(): Boolean {
        val timetableId = timetableLive.value?.id ?: return false
        val selectedLessonId = lessonId.value ?: return false
        val lesson =
            lessonRepository.findLesson(timetableId, selectedLessonId)
                ?: collaborativeTimetableRepository.getLesson(selectedLessonId)
                ?: return false
        // Collaborative lessons go through their own delete call, and all other lessons are
        // removed as plain lessons.
        return if (lesson is CollaborativeLesson) {
            lessonRepository.deleteCollaborativeLesson(lesson)
        } else {
            lessonRepository.removeLesson(lesson)
        }
    }

    /**
     * Marks the selected date as an exception on the selected occurrence and saves it. The lookup
     * falls back from the occurrence repository to the collaborative one. It returns false when
     * the date, timetable or occurrence id is unset, or when no occurrence is found.
     */
    suspend fun addLessonException(): Boolean {
        val date = selectedDate.value ?: return false
        val timetableId = timetableLive.value?.id ?: return false
        val occurrenceId = lessonOccurrenceId.value ?: return false
        val collaborativeOccurrence =
            lessonOccurrenceRepository.getLessonOccurrence(occurrenceId)
                ?: collaborativeTimetableRepository.getOccurrence(occurrenceId)
                ?: return false

        // Works on a copy of the existing map, or on a new insertion-ordered map, and then assigns
        // it back to the occurrence.
        val exceptions = collaborativeOccurrence.instanceExceptions?.toMutableMap()
            ?: LinkedHashMap()
        // The key is the ISO form of the date (yyyy-MM-dd), so a second call for the same date
        // replaces the earlier entry.
        exceptions[date.toString()] =
            LessonInstanceException(false, true, date)
        collaborativeOccurrence.instanceExceptions = exceptions

        // Collaborative occurrences are updated under the current timetable id, and other
        // occurrences are saved directly.
        return if (collaborativeOccurrence is CollaborativeLessonOccurrence) {
            lessonOccurrenceRepository.updateCollaborativeLessonOccurrence(
                timetableId,
                collaborativeOccurrence
            )
        } else {
            lessonOccurrenceRepository.saveLessonOccurrence(collaborativeOccurrence)
        }
    }

    fun setPlanner(planner: Planner) {
        plannerLive.value = planner
    }

    fun setTimetable(timetable: Timetable) {
        timetableLive.value = timetable
    }

    fun getLessonId(): String? {
        return lessonId.value
    }

    /**
     * Sets all three selection values together. Each assignment uses value, so it must run on the
     * main thread, and each one can set off the derived LiveData.
     */
    fun setLessonInfo(lesson: LessonWithOccurrenceIdAndDate) {
        lessonId.value = lesson.lesson.id
        lessonOccurrenceId.value = lesson.occurrenceId
        selectedDate.value = lesson.date
    }

    /**
     * True when the lesson's occurrence with the selected occurrence id is recurring or has a
     * recurring pattern. False when lessonState has no value yet, the lesson has no occurrences,
     * or none of them matches.
     */
    fun hasSelectedDateOverride(): Boolean {
        return lessonState.value?.lesson?.occurrences?.firstOrNull {
            it.id == lessonOccurrenceId.value
        }?.run { isRecurring || recurringPattern != null } ?: false
    }

    /**
     * Holds both inputs of the lesson lookup, and either one can be null before it is set.
     */
    private class TimetableSelection(val timetable: Timetable?, val lessonId: String?)
}
