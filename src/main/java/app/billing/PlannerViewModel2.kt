/*
 * Exposes the data a screen needs for one subject in the selected planner: the subject, its terms
 * and per-term target, grades for the selected term, events in the next seven days, and the
 * weekdays this week with a lesson for it. Planner and timetable ids come from repository
 * LiveData, and subject and term ids are set through the setters. Each change passes through
 * combine2/combine4 and switchMap chains that query the repositories again. Suspend helpers read
 * current values with asFlow().first() and write back through repositories.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.livedata.combine4
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.GradeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TermRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.SubjectTarget
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timetable.LessonTimeFormatter
import java.time.LocalDate
import java.time.LocalDateTime

class PlannerViewModel2(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val termRepository: TermRepository,
    private val subjectRepository: SubjectRepository,
    private val gradeRepository: GradeRepository,
    private val eventRepository: EventRepository,
    private val timetableRepository: TimetableRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository,
) : AndroidViewModel(application) {

    /**
     * Pairs the planner with the subject id so one combined source can drive the lookups that need
     * both.
     */
    private class PlannerSubject(val planner: Planner?, val subjectId: String?)
    private class PlannerSubjectTerm(
        val planner: Planner?,
        val subjectId: String?,
        val termId: Long?
    )

    /**
     * Week-start settings used both to find this week's first day and to resolve lessons for each
     * date in subjectDays.
     */
    private val preferences = LessonTimeFormatter.getStartOfWeek(application)

    private val planners = plannerRepository.selectedPlannerIdPref
    private val timetables = timetableRepository.selectedTimetableIdPref
    private val _selectedTermId = MutableLiveData<Long>()
    val selectedTermId: LiveData<Long> get() = _selectedTermId
    val selectedSubjectId = MutableLiveData<String>()

    private val selectedPlanner: LiveData<Planner?> =
        planners.switchMap { plannerRepository.getPlannerLiveById(it) }

    private val plannerSubject = combine2(selectedPlanner, selectedSubjectId, ::PlannerSubject)
    private val plannerSubjectTerm = combine2(plannerSubject, _selectedTermId) { plannerAndSubject, termId ->
        PlannerSubjectTerm(
            plannerAndSubject?.planner,
            plannerAndSubject?.subjectId,
            termId
        )
    }

    /**
     * Returns no source while no planner is selected.
     */
    private val terms = selectedPlanner.switchMap {
        it?.id?.let { plannerId ->
            termRepository.getTermsLive(plannerId)
        }
    }

    val subject = plannerSubject.switchMap {
        if (it.planner != null && it.subjectId != null) {
            subjectRepository.getSubjectLive(it.planner.id, it.subjectId)
        } else null
    }
    /**
     * A subject's own term list wins when it is non-empty; otherwise every term of the planner
     * applies. A subject limited to terms 3 and 5 yields just those two, while one with an empty
     * list yields the planner's full list.
     */
    val subjectWithTerms = combine2(subject, terms) { s, t ->
        if (s != null && t != null) {
            if (!s.terms.isNullOrEmpty()) s.terms?.toList() else t
        } else null
    }
    /**
     * The targets map is keyed by term id; the result is null when the subject or term is missing
     * or no target is stored for that term.
     */
    val subjectTarget = combine2(subject, selectedTermId) { s, t ->
        s ?: return@combine2 null
        s.targets?.get(t ?: return@combine2 null)
    }


    /**
     * Attaches a grade source only when planner, subject and term are all present.
     */
    val termGrades = plannerSubjectTerm.switchMap {
        if (it.planner != null && it.subjectId != null && it.termId != null) {
            gradeRepository.getGradeFlowBySubject(it.planner, it.subjectId, it.termId)
        } else null
    }


    /**
     * The window runs from today to seven days later and is fixed when the planner or subject
     * changes, not when the date rolls over.
     */
    private val upcomingEvents = plannerSubject.switchMap {
        val plannerId = it.planner?.id ?: return@switchMap null
        val subjectId = it.subjectId ?: return@switchMap null
        eventRepository.observeSubjectItems(
            plannerId, subjectId,
            LocalDate.now(), LocalDate.now().plusDays(7)
        )
    }

    val subjectItems = subject.map { it?.teachers }
    /**
     * Archived events are dropped before pairing with the subject.
     */
    val subjectEvents = combine2(
        upcomingEvents,
        subject
    ) { e, s -> EventsWithSubject(e?.filter { !it.isArchived }, s) }


    /**
     * Emits a pair only when both ids are set, so the timetable lookup never gets a half-filled
     * selection.
     */
    private val plannerAndTimetables = combine2(planners, timetables) { plannerId, timetableId ->
        if (plannerId != null && timetableId != null) plannerId to timetableId else null
    }
    private val timetable = plannerAndTimetables.switchMap {
        val plannerId = it?.first ?: return@switchMap null
        val timetableId = it.second ?: return@switchMap null
        timetableRepository.getTimetableLive(plannerId, timetableId)
    }
    private val timetableLessons = timetable.switchMap {
        it?.let { tt -> lessonRepository.getLessonsLiveData(tt.id) }
    }
    private val plannerHolidays = selectedPlanner.switchMap {
        it?.id?.let { plannerId ->
            holidayRepository.observeHolidays(plannerId)
        }
    }

    /**
     * Builds the context only once the subject, the timetable, its lessons and the holidays have
     * all loaded.
     */
    private val subjectContext = combine4(subject, timetable, timetableLessons, plannerHolidays) { s, t, l, h ->
        if (s != null && t != null && l != null && h != null)
            SubjectWithTimetableAndLessonsAndHolidays(s, t, l, h)
        else null
    }

    // Days of the current week on which the selected subject has a lesson
    val subjectDays = subjectContext.map {
        val s = it?.subject ?: return@map setOf()
        val t = it.timetable
        val l = it.lessons
        val h = it.holidays
        if (t != null && l != null && h != null) {
            // startDate is today moved by the week-start adjuster; the seven dates from it cover
            // one week.
            val startDate = LocalDate.now().with(preferences.previousOrSameAdjuster)

            val res = (0..6).mapNotNull { i ->
                startDate.plusDays(i.toLong()).let { date ->
                    val lessons = LessonTimeFormatter.getLessonsForDate(
                        l, date, t, h, preferences
                    )

                    // A day counts when any lesson resolved for that date from lessons, timetable
                    // and holidays belongs to the subject; the result is a DayOfWeek set, empty
                    // when nothing matched.
                    if (lessons.any { lTime -> lTime.lesson.subject?.id == s.id })
                        date.dayOfWeek
                    else null
                }
            }

            res.toSet()
        } else setOf()
    }


    // SUBJECTS

    fun setSelectedSubjectId(value: String) {
        selectedSubjectId.value = value
    }

    fun setSelectedTermId(value: Long) {
        _selectedTermId.value = value
    }

    /**
     * Deletes the selected subject through the repository and returns its result; returns false
     * without calling it when no subject id is set.
     */
    suspend fun hasSelectedSubject(): Boolean {
        val subjectId = selectedSubjectId.value ?: return false
        return subjectRepository.deleteSubject(subjectId)
    }


    suspend fun saveSubjectTarget(target: Double): Boolean {
        // Works on a copy built from the subject's current value and returns false when no subject
        // is loaded.
        val subject = Subject(
            subject.asFlow().first() ?: return false
        )
        // Looks up the selected term in subjectWithTerms; with no term selected, the id -1 matches
        // nothing and the save returns false.
        val term =subjectWithTerms.asFlow().first()?.find {
            it.id == (selectedTermId.value ?: -1L)
        } ?: return false
        val targets = subject.targets?.toMutableMap()

        // Replace target
        targets?.put(term.id, SubjectTarget(term, target))

        subject.targets = targets?.toMap()

        return subjectRepository.updateExistingSubject(subject)
    }

    // EVENTS

    /**
     * If [event] is a [Homework] or a [Reminder], saves a copy of it
     * whose completedOn is set to now when it was empty and
     * cleared otherwise. Other events are left untouched.
     *
     * Returns the launched [kotlinx.coroutines.Job].
     */
    fun saveEvent(event: RealmEvent) = viewModelScope.launch {

        val updated = if (event is Homework) {
            Homework(event).also {
                it.completedOn =
                    if (it.completedOn == null) LocalDateTime.now() else null
            }
        } else if (event is Reminder) {
            Reminder(event).also {
                it.completedOn =
                    if (it.completedOn == null) LocalDateTime.now() else null
            }
        } else null

        updated?.let {
            eventRepository.updateItem(updated)
        }
    }
}
