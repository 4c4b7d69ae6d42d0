/*
 * Turns the chosen planner, timetable and dates into observable data for a date screen. Setters
 * feed MutableLiveData inputs, switchMap swaps repository streams when a selection changes, and
 * combine2/combine3 merge personal and collaborative lessons with their occurrences. The header
 * text comes from the selected timetable, the planner's holidays and the pending date, and
 * collaborative timetables are deleted or left depending on whether the signed-in user owns them.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.errors.ErrorCode2
import app.livedata.combine2
import app.livedata.combine3
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.SubjectRepository
import app.repository.TimetableRepository
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import timetable.LessonTimeFormatter
import view.extensions.StringUtils
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class DateViewModel(
    application: Application,
    private val subjectRepository: SubjectRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {

    /**
     * Pattern MMMM gives the full month name and MMM the abbreviated one, in the default locale;
     * the short form is used when a week name shares the header.
     */
    private val fullMonthFormatter = DateTimeFormatter.ofPattern("MMMM")
    private val shortMonthFormatter = DateTimeFormatter.ofPattern("MMM")

    /**
     * Selection inputs: each switchMap below rebuilds its repository source when one of these
     * changes, and a null selection or id leaves that result without a backing source.
     */
    private val selectedPlanner = MutableLiveData<Planner?>()
    private val selectedTimetable = MutableLiveData<Timetable?>()

    val selectedDate = MutableLiveData(LocalDate.now())
    /**
     * The date the header is computed from; while it is null, dateHeader is empty.
     */
    private val pendingDate = MutableLiveData<LocalDate?>()

    private val plannerSubjects = selectedPlanner.switchMap { planner ->
        planner?.id?.let { subjectRepository.getSubjectsLive(it) }
    }

    private val timetableLessons = selectedTimetable.switchMap { timetable ->
        timetable?.id?.let { lessonRepository.getLessonsLiveData(it) }
    }

    /**
     * Keeps only collaborative lessons whose timetable id equals the stored selected-timetable
     * preference rather than selectedTimetable, and stays null while the lesson list is null.
     */
    private val timetables = combine2(
        timetableRepository.selectedTimetableIdPref,
        collaborativeTimetableRepository.getLessonsWithOccurrences().asLiveData(),
    ) { id, lessons -> id to lessons }.map { pair ->
        val (id, lessons) = pair
        lessons?.filter { it.timetable?.id == id }?.toMutableList()
    }

    private val timetableOccurrences = selectedTimetable.switchMap { timetable ->
        timetable?.id?.let { lessonOccurrenceRepository.observeLessonOccurrences(it) }
    }
    private val collaborativeLessons = collaborativeTimetableRepository.getLessonOccurrences()
    /**
     * Joins personal and collaborative occurrences, counting a null side as empty, then groups
     * them by lessonId so each lesson can look up its own list.
     */
    private val occurrencesByLesson = combine2(
        timetableOccurrences,
        collaborativeLessons.asLiveData()
    ) { personal, collab -> (personal ?: emptyList()) + (collab ?: emptyList()) }.map { occs ->
        occs
            .groupBy { it.lessonId }
            .toMutableMap()
    }
    /** The selected planner's name (the home screen's toolbar title); null while none is selected. */
    val selectedPlannerTitle: LiveData<String?> = selectedPlanner.map { it?.name }

    val plannerHolidays = selectedPlanner.switchMap { planner ->
        planner?.id?.let { holidayRepository.observeHolidays(it) }
    }

    val pendingSelection = MutableLiveData<Int?>(null)

    /**
     * Wraps every personal and collaborative lesson in a new Lesson with its occurrences attached:
     * with a map of {5: [a, b]}, lesson 5 gets [a, b] and a lesson with no entry gets null. The
     * whole list is null while occurrences is null.
     */
    val lessonsForTimetable = combine3(
        timetableLessons,
        timetables,
        occurrencesByLesson
    ) { timetableLessons, timetables, occurrences ->
        (timetableLessons.orEmpty() + timetables.orEmpty())
            .map { Lesson(it).apply { this.occurrences = occurrences?.get(this.id) } }
            .takeIf { occurrences != null }
    }

    val timetableDayData = combine3(
        selectedTimetable,
        plannerHolidays,
        pendingDate
    ) { timetable, holidays, date -> Triple(timetable, holidays, date) }

    // Month name, followed by the week name for timetables repeating over several weeks
    val dateHeader: LiveData<String> = timetableDayData.map { info ->
        val (timetable, holidays, date) = info
        // The header stays blank until both holidays and the pending date are known.
        if (holidays == null) return@map ""
        if (date == null) return@map ""

        // Only a weekly timetable that cycles through two or more weeks adds a week label.
        if (
            timetable != null
            && timetable.scheduling == Timetable.TimetableType.WEEKLY
            && timetable.numberOfWeeks > 1
        ) {
            val weekFormatter = LessonTimeFormatter
            val weekOfPeriod = weekFormatter.getWeekOfPeriod(
                date,
                timetable,
                weekFormatter.getStartOfWeek(application),
                holidays
            )

            // A negative week index falls back to the plain full month name.
            if (weekOfPeriod < 0) {
                return@map StringUtils.capitalize(fullMonthFormatter.format(date))
            }

            // A non-blank custom name for that week index wins; otherwise a week number is
            // formatted from the index and numberOfWeeks, giving a header of short month, bullet,
            // week name.
            val weekName = timetable.weekNamesByIndexOfWeek.get(weekOfPeriod)
                ?.takeUnless { it.isBlank() }
                ?: weekFormatter.formatWeekNumber(
                    application,
                    weekOfPeriod,
                    timetable.numberOfWeeks,
                    true
                )

            "${StringUtils.capitalize(shortMonthFormatter.format(date))}" + "  •  " + "$weekName"
        } else {
            StringUtils.capitalize(fullMonthFormatter.format(date))
        }
    }

    val plannerTimetables = selectedPlanner.switchMap {
        it?.let { timetableRepository.getTimetablesLive(it.id) }
    }

    /**
     * Each setter assigns LiveData.value, so it must be called on the main thread, and the derived
     * data recomputes from the new value.
     */
    fun setSelectedDate(selectedDate: LocalDate) {
        this.selectedDate.value = selectedDate
    }

    fun setPendingDate(date: LocalDate?) {
        this.pendingDate.value = date
    }

    fun setSelectedPlanner(planner: Planner?) {
        this.selectedPlanner.value = planner
    }

    fun setSelectedTimetable(timetable: Timetable?) {
        this.selectedTimetable.value = timetable
    }

    suspend fun deleteTimetable(timetable: Timetable?): ErrorCode2? {
        // A collaborative timetable needs a signed-in user, and without one the call returns
        // ERROR_ILLEGAL_ROLE. The owner deletes the shared timetable, anyone else quits it, and
        // the repository's result is returned unchanged.
        if (timetable is CollaborativeTimetable) {
            val user = Firebase.auth.currentUser
            val uid = user?.uid ?: return ErrorCode2.ERROR_ILLEGAL_ROLE
            return if (timetable.isOwner(uid)) {
                collaborativeTimetableRepository.deleteTimetable(timetable.id)
            } else {
                collaborativeTimetableRepository.quitTimetable(timetable.id)
            }
        } else {
            return if (timetable != null && timetableRepository.deleteTimetable(timetable.planner?.id, timetable.id)) {
                null
            } else {
                ErrorCode2.ERROR_UNKNOWN
            }
        }
    }
}
