/*
 * Builds one LiveData that joins subjects, grades and each subject's next upcoming lesson for the
 * chosen planner and term. The planner and term id arrive through the two setters, and the
 * timetable id comes from app preferences. switchMap chains re-run the repository queries whenever
 * any of these change, and combine5 merges the five derived streams. Upcoming lessons are searched
 * over the 30 days starting today, with the week start read from the application.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.livedata.StringPrefLiveData
import app.livedata.combine2
import app.livedata.combine5
import app.livedata.toLocalTime
import preferences.AppPreferences
import app.repository.CollaborativeLessonRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.SubjectRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDateTime
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate

class OverviewViewModel(
    application: Application,
    private val subjectRepository: SubjectRepository,
    private val gradeRepository: GradeRepository,
    private val termRepository: TermRepository,
    private val timetableRepository: TimetableRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository,
) : AndroidViewModel(application) {

    private val preferences = AppPreferences.getPreferences(application)
    private val selectedPlanner = MutableLiveData<Planner?>()
    private val _selectedTermId = MutableLiveData<Long?>()
    val selectedTermId: LiveData<Long?>
        get() = _selectedTermId

    /**
     * Terms of the selected planner, re-queried on each planner change.
     */
    val timetables = selectedPlanner.switchMap { planner ->
        planner?.let { termRepository.getTermsLive(it.id) }
    }

    /**
     * Pairs term id and planner so a change to either re-runs both queries below, which
     * destructure the pair.
     */
    private val plannerTermSelection = combine2(
        _selectedTermId,
        selectedPlanner,
        PlannerTermCombiner::combine
    )

    private val selectedTimetables = plannerTermSelection.switchMap { (termId, planner) ->
        planner?.id?.let {
            // A null or negative term id means no term filter, e.g. -1 falls through to
            // getSubjectsLive for the whole planner.
            if (termId != null && termId >= 0) subjectRepository.getSubjectCountLive(
                it,
                termId
            ) else subjectRepository.getSubjectsLive(it)
        }
    }

    private val selectedTimetable = plannerTermSelection.switchMap { (termId, planner) ->
        planner?.id?.let {
            // Same term rule as above: only a term id of zero or more narrows the grades to that
            // term.
            if (termId != null && termId >= 0L) gradeRepository.getGradeFlowById(
                it,
                termId
            ) else gradeRepository.getGradesFlow(it)
        }
    }

    private class PlannerAndId(val planner: Planner?, val id: String?)

    /**
     * The timetable id is read from preferences rather than set through this class.
     */
    private val selectedTimetableIdStore = StringPrefLiveData(
        preferences, "selected_timetable_id", ""
    )

    private val plannerAndIdSelection = combine2(
        selectedPlanner, selectedTimetableIdStore
    ) { planner, id ->
        PlannerAndId(planner, id)
    }

    /**
     * Loads a timetable only when both a planner id and a timetable id are present.
     */
    private val lessonsForSelection = plannerAndIdSelection.switchMap { selection ->
        selection.planner?.id?.let { plannerId ->
            selection.id?.let { timetableId ->
                timetableRepository.getTimetableLive(plannerId, timetableId)
            }
        }
    }

    private val termsForPlanner = selectedPlanner.switchMap { planner ->
        planner?.id?.let { plannerId ->
            holidayRepository.observeHolidays(plannerId)
        }
    }

    private val timetableForLesson = lessonsForSelection.switchMap { timetable ->
        timetable?.id?.let { lessonRepository.getLessonsLiveData(it) }
    }

    suspend fun deleteSubject(subjectId: String?): Boolean {
        return subjectRepository.deleteSubject(subjectId ?: return false)
    }

    /**
     * Both setters write LiveData.value, so they must be called on the main thread.
     */
    fun setSelectedPlanner(planner: Planner?) {
        selectedPlanner.value = planner
    }

    fun setSelectedTermId(termId: Long?) {
        _selectedTermId.value = termId
    }

    /**
     * Re-runs whenever any of the five sources emits; null until subjects, grades and holidays
     * exist, while missing lessons or timetable still give an overview with an empty lesson map.
     */
    val overview: LiveData<SubjectsWithGradesAndLessons?> = combine5(
        selectedTimetables,
        selectedTimetable,
        timetableForLesson,
        lessonsForSelection,
        termsForPlanner
    ) { subjects,
        grades,
        lessonGroups,
        timetable,
        selectionHolidays ->
        if (subjects == null || grades == null || selectionHolidays == null) return@combine5 null

        val lessonsBySubjectId: Map<String, LessonWithOccurrenceIdAndDate>? =
            if (lessonGroups != null && timetable != null) {
                // Captured once so every day and the hour filter compare against the same instant.
                val startTime = LocalDateTime.now()
                // Day 0 is today and day 29 the last, so a lesson further out is never found.
                val calendarForDays = (0L until 30L).map {
                    startTime.toLocalDate().plusDays(it)
                }

                // Maps each day to that day's lessons keyed by subject id.
                val eventsPerDay = calendarForDays.associateWith { day ->
                    val lessons = LessonTimeFormatter.getLessonsForDate(
                        lessonGroups,
                        day,
                        timetable,
                        selectionHolidays,
                        LessonTimeFormatter.getStartOfWeek(getApplication())
                    )
                    lessons
                        .filter {
                            val format = it.lesson.timetable?.timeFormat

                            // Hour-based lessons are dropped once their time has passed
                            return@filter when {
                                format == Timetable.Granularity.HOUR -> {
                                    // An hour-based lesson without an end is dropped.
                                    val endTime = it.getEndMinutes() ?: return@filter false
                                    // Kept while its end on that day is not yet past: at 14:00, a
                                    // lesson ending at 10:00 today is dropped, the same lesson
                                    // tomorrow is kept.
                                    startTime <= day.atTime(toLocalTime(endTime.toInt()))
                                }

                                else -> true
                            }
                        }
                        .mapNotNull {
                            // Lessons without a subject are skipped, and distinctBy then keeps
                            // only the first lesson of each subject in the order getLessonsForDate
                            // returned.
                            val subjectId = it.lesson.subject?.id ?: return@mapNotNull null
                            subjectId to it
                        }
                        .distinctBy { it.first }
                        .toMap()
                }

                // The first day that has a lesson for a specific subjectId holds the next lesson
                // of that subject
                subjects.mapNotNull { subject ->
                    calendarForDays.firstNotNullOfOrNull { day ->
                        eventsPerDay[day]?.get(subject.id)
                    }?.let { subject.id to it }
                }.toMap()
            } else null

        // A missing lesson map becomes an empty one, so the result never holds null.
        SubjectsWithGradesAndLessons(
            subjects, grades, lessonsBySubjectId ?: emptyMap()
        )
    }

}
