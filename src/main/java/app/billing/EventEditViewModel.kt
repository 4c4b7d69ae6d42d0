/*
 * Backs a screen that creates or edits a lesson and its dated occurrences, keeping the working
 * state in MutableLiveData and deriving display streams from it. Either createOccurrence seeds a
 * single new occurrence from the preset date, time and period fields, or loadLesson fills the
 * lesson fields and the occurrence list from the planner's own timetable or, when there is none,
 * from the collaborative repository. The occurrence setters each copy the list, change its first
 * element and reassign the list so observers are notified; most do nothing until one of those two
 * calls has produced a list. Derived streams follow the selected planner through switchMap chains,
 * preferring the planner's timetable over the collaborative one, but the collaborative subjects
 * over the planner's. addLesson and updateLesson then read the current occurrences and teachers
 * and write them through the collaborative or local repositories, depending on the type of the
 * resolved timetable.
 */
package app.billing

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.livedata.combine3
import app.livedata.combine4
import app.livedata.toMinuteOfDay
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.LessonOccurrenceRepository
import app.repository.PlannerRepository
import app.repository.SubjectRepository
import app.repository.TeacherRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Teacher
import zalbevik.android.gradehelper.realm.Timetable
import java.text.MessageFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timetable.LessonTimeFormatter

/**
 * The planner, timetable and collaborative repositories are consulted again on every save, so a
 * planner or timetable switched while editing changes where the lesson is written.
 */
class EventEditViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val lessonOccurrenceRepository: LessonOccurrenceRepository,
    private val subjectRepository: SubjectRepository,
    private val teacherRepository: TeacherRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {

    /**
     * Set only by setLessonFields; updateLesson returns false while it is null, so an existing
     * lesson must be loaded with loadLesson before it can be updated.
     */
    private var lessonId: String? = null
    /**
     * Preset read once by createOccurrence: when set, the new occurrence gets this date and, if a
     * timetable and holidays are available, the week and day index computed for it.
     */
    var selectedDate: LocalDate? = null
    /**
     * Clamped on every assignment to the range between LocalTime.MIN and LocalTime.MAX in millis
     * of day, so a value past the end of the day is stored as the MAX bound; null passes through
     * unchanged. createOccurrence copies it into timeStart.
     */
    var startMillis: Long? = null
        set(value) {
            field = value?.coerceAtLeast(LocalTime.MIN.toMinuteOfDay().toLong())?.coerceAtMost(LocalTime.MAX.toMinuteOfDay().toLong())
        }
    /**
     * Same clamping as startMillis; createOccurrence copies it into timeEnd.
     */
    var endMillis: Long? = null
        set(value) {
            field = value?.coerceAtLeast(LocalTime.MIN.toMinuteOfDay().toLong())?.coerceAtMost(LocalTime.MAX.toMinuteOfDay().toLong())
        }
    /**
     * Period presets: createOccurrence copies startHour into startPeriod and occurrenceNumber into
     * endPeriod when they are non-null.
     */
    var startHour: Int? = null
    var occurrenceNumber: Int? = null

    /**
     * Starts true; setLessonFields overwrites it depending on whether the loaded lesson has a
     * subject, and setLoading lets the screen change it directly.
     */
    private val _isLoading = MutableLiveData(true)
    private val selectedSubjectId = MutableLiveData<String?>()
    private val _lessonName = MutableLiveData<String>()
    private val _occurrences = MutableLiveData<List<LessonOccurrence>?>()
    /**
     * Default colour for a new lesson, read from the color_500 resource; setLessonFields replaces
     * it with the loaded lesson's colour.
     */
    private val _color = MutableLiveData(ContextCompat.getColor(getApplication<Application>(), R.color.color_500))
    private val _location = MutableLiveData<String>()
    private val _note = MutableLiveData<String>()

    // Ids of the teachers assigned to the lesson
    private val teachers = MutableLiveData<List<String>?>()
    /**
     * Filled by the init collector. setRecurringType maps a label back to its type through this
     * map, so the map must have a value before a label can be chosen.
     */
    private val _repeatLabels = MutableLiveData<Map<RecurringPattern.RecurringType, String>>()

    val isLoading: LiveData<Boolean> get() = _isLoading
    val lessonName: LiveData<String> get() = _lessonName
    val occurrences: LiveData<List<LessonOccurrence>?> get() = _occurrences
    val color: LiveData<Int> get() = _color
    val location: LiveData<String> get() = _location
    val note: LiveData<String> get() = _note
    val repeatLabels: LiveData<Map<RecurringPattern.RecurringType, String>> get() = _repeatLabels

    /**
     * Re-subscribes to the planner LiveData whenever the selected planner id changes, so
     * everything derived below follows the current planner.
     */
    private val selectedPlanner: LiveData<Planner?> =
        plannerRepository.selectedPlannerIdPref.switchMap { plannerId ->
            plannerRepository.getPlannerLiveById(plannerId)
        }
    /**
     * Shared by plannerTimetable and collaborativeTimetable, so both react to planner and
     * timetable id changes together.
     */
    private val plannerAndTimetableId =
        combine2(selectedPlanner, timetableRepository.selectedTimetableIdPref) { planner, timetableId ->
            PlannerWithId(planner, timetableId)
        }
    private val plannerAndSubjectId = combine2(selectedPlanner, selectedSubjectId) { planner, subjectId ->
        PlannerWithId(planner, subjectId)
    }
    /**
     * Loads the planner's own timetable only when both the planner id and the timetable id are
     * known; otherwise the switchMap function returns null.
     */
    private val plannerTimetable: LiveData<Timetable?> = plannerAndTimetableId.switchMap {
        val plannerId = it.planner?.id
        val timetableId = it.id
        if (plannerId != null && timetableId != null) {
            timetableRepository.getTimetableLive(plannerId, timetableId)
        } else {
            null
        }
    }
    /**
     * Uses the same selected timetable id but needs no planner id; the repository's flow is turned
     * into LiveData so switchMap can follow it.
     */
    private val collaborativeTimetable: LiveData<CollaborativeTimetable?> = plannerAndTimetableId.switchMap { combined ->
        val timetableId = combined.id
        if (timetableId != null) {
            collaborativeTimetableRepository.observeTimetable(timetableId).asLiveData()
        } else {
            null
        }
    }
    /**
     * Holidays, subjects and teachers below come from the selected planner; each returns null from
     * switchMap while no planner id is available.
     */
    private val holidays = selectedPlanner.switchMap { planner ->
        planner?.id?.let { holidayRepository.observeHolidays(it) }
    }
    private val plannerSubjects = selectedPlanner.switchMap { planner ->
        planner?.id?.let { subjectRepository.getSubjectsLive(it) }
    }
    private val collaborativeSubjects = collaborativeTimetable.map { it?.subjects }
    /**
     * Needs both a planner id and a selected subject id before it queries the repository.
     */
    private val subjectById = plannerAndSubjectId.switchMap {
        val plannerId = it.planner?.id
        val subjectId = it.id
        if (plannerId != null && subjectId != null) {
            subjectRepository.getSubjectLive(plannerId, subjectId)
        } else {
            null
        }
    }

    // Subjects of a collaborative timetable take precedence over the planner's own
    val subjects = combine2(plannerSubjects, collaborativeSubjects) { subjects, subjectMap -> subjects to subjectMap }
        .map { (subjects, subjectMap) -> subjectMap?.values?.toList() ?: subjects ?: emptyList() }
    val plannerTeachers = selectedPlanner.switchMap { planner ->
        planner?.id?.let { teacherRepository.getTeachersLive(it) }
    }
    /**
     * Keeps the planner teachers whose id is in the lesson's id list, in the planner's order; a
     * null id list or a null planner list gives an empty list.
     */
    private val selectedTeachers = combine2(teachers, plannerTeachers) { teacherIds, teachersList ->
        teachersList?.filter { teacher: Teacher -> teacherIds != null && teacherIds.contains(teacher.id) }
            ?: emptyList()
    }
    /**
     * The non-null assertions in this and the following maps rely on _occurrences never holding
     * null; every writer in this class assigns a list.
     */
    private val currentOccurrence = _occurrences.map { list -> list!!.firstOrNull() }
    /**
     * The planner's own timetable is preferred; the collaborative one is used only when the
     * planner's is null.
     */
    val timetable = combine2(plannerTimetable, collaborativeTimetable) { timetable, collaborativeTimetable ->
        timetable ?: collaborativeTimetable
    }
    val firstOccurrence = _occurrences.map { list -> list!!.firstOrNull() }
    private val occurrenceDate = _occurrences.map { list -> list!!.firstOrNull()?.date }
    /**
     * Defaults to true when there is no first occurrence, so timetableRecurrence can still emit
     * for an empty list.
     */
    private val occurrenceRecurring = _occurrences.map { list -> list!!.firstOrNull()?.isRecurring ?: true }
    val occurrenceStartTime = _occurrences.map { list -> list!!.firstOrNull()?.timeStartInMinutes }
    val occurrenceEndTime = _occurrences.map { list -> list!!.firstOrNull()?.timeEndInMinutes }
    private val occurrenceStartPeriod = _occurrences.map { list -> list!!.firstOrNull()?.timeStartInPeriods }
    private val occurrenceEndPeriod = _occurrences.map { list -> list!!.firstOrNull()?.timeEndInPeriods }
    /**
     * Pairs only the planner's own timetable with the full list, unlike timetableAndOccurrence,
     * which uses the combined timetable and only the first occurrence.
     */
    val timetableAndOccurrences = combine2(plannerTimetable, _occurrences) { timetable, list ->
        TimetableAndOccurrences(timetable, list)
    }
    /**
     * Null until either timetable is available; the recurring pattern is taken from the first
     * occurrence and may itself be null.
     */
    val timetableRecurrence = combine4(
        plannerTimetable, collaborativeTimetable, occurrenceRecurring, firstOccurrence
    ) { timetable, collaborativeTimetable, isRecurring, occurrence ->
        val selectedTimetable = timetable ?: collaborativeTimetable
        if (selectedTimetable != null && isRecurring != null) {
            TimetableAndRecurringAndRecurringPattern(selectedTimetable, isRecurring, occurrence?.recurringPattern)
        } else null
    }
    /**
     * Each formatter gets the timetable's time format together with both the clock time and the
     * period number of the first occurrence.
     */
    val startTimeFormatter = combine3(timetable, occurrenceStartTime, occurrenceStartPeriod) { timetable, timeStart, startPeriod ->
        TimeFormatAndTime(timetable?.timeFormat, timeStart, startPeriod)
    }
    val endTimeFormatter = combine3(timetable, occurrenceEndTime, occurrenceEndPeriod) { timetable, timeEnd, endPeriod ->
        TimeFormatAndTime(timetable?.timeFormat, timeEnd, endPeriod)
    }
    val timetableAndOccurrence = combine2(timetable, currentOccurrence) { timetable, occurrence ->
        TimetableAndOccurrence(timetable, occurrence)
    }
    /**
     * Resolves the selected id against the combined subject list, so a null id, or an id missing
     * from that list, gives null.
     */
    val selectedSubject = combine2(selectedSubjectId, subjects) { subjectId, subjects -> subjectId to subjects }
        .map { (subjectId, subjects) -> subjects?.firstOrNull { subject: Subject -> subject.id == subjectId } }

    // Only occurrences after the first one can be removed
    val occurrencesAndTimetableAndHolidays = combine3(_occurrences, timetable, holidays) { list, timetable, holidays ->
        LessonOccurrencesAndTimetableAndHolidays(
            list?.map { occurrence ->
                LessonOccurrenceAndDisposable(occurrence, (_occurrences.value?.indexOf(occurrence) ?: 0) > 0)
            },
            timetable,
            holidays
        )
    }
    /**
     * Teachers stored on the selected subject, used by lessonTeachers as its fallback.
     */
    private val subjectTeachers = selectedSubject.map { subject -> subject?.teachers?.toList() }

    // Falls back to the subject's teachers when the lesson has none
    val lessonTeachers = combine2(selectedTeachers, subjectTeachers) { teachers, subjectTeachers ->
        if (!teachers.isNullOrEmpty()) teachers else subjectTeachers
    }

    /**
     * Keeps the repeat labels in step with the first occurrence's recurring interval for the
     * lifetime of the view model.
     */
    init {
        viewModelScope.launch {
            // A missing occurrence or pattern counts as interval 0. Each label formats its string
            // resource with one argument: 0 when the interval is non-zero and 1 when it is zero,
            // so an interval of 2 passes 0 and an occurrence without a pattern passes 1.
            firstOccurrence.map { occurrence -> occurrence?.recurringPattern?.separationCount ?: 0 }
                .asFlow()
                .collect { count ->
                    _repeatLabels.value = mapOf(
                        RecurringPattern.RecurringType.DAILY to MessageFormat.format(
                            application.getString(R.string.recurring_type_daily),
                            if (count != 0) 0 else 1
                        ),
                        RecurringPattern.RecurringType.WEEKLY to MessageFormat.format(
                            application.getString(R.string.recurring_type_weekly),
                            if (count != 0) 0 else 1
                        ),
                        RecurringPattern.RecurringType.MONTHLY to MessageFormat.format(
                            application.getString(R.string.recurring_type_monthly),
                            if (count != 0) 0 else 1
                        ),
                        RecurringPattern.RecurringType.YEARLY to MessageFormat.format(
                            application.getString(R.string.recurring_type_yearly),
                            if (count != 0) 0 else 1
                        )
                    )
                }
        }
    }

    /**
     * Copies the loaded lesson into the editable fields and remembers its id for updateLesson. A
     * missing title, location or note becomes an empty string, and the teachers are reduced to
     * their ids so selectedTeachers can match them against the planner's teachers.
     */
    private fun setLessonFields(lesson: Lesson) {
        lessonId = lesson.id
        _isLoading.value = lesson.subject != null
        selectedSubjectId.value = lesson.subject?.id
        _lessonName.value = lesson.title ?: ""
        _color.value = lesson.color
        _location.value = lesson.room ?: ""
        _note.value = lesson.note ?: ""
        teachers.value = lesson.teachers?.map { teacher: Teacher -> teacher.id }
    }

    /**
     * Returns false when no planner is selected, when neither the planner nor the collaborative
     * repository knows the selected timetable id, or when no occurrence list exists. A new random
     * id is given to the lesson before the occurrences are tied to it.
     */
    suspend fun addLesson(lesson: Lesson): Boolean {
        val plannerId = plannerRepository.getSelectedPlanner()?.id ?: return false
        val timetableId = timetableRepository.selectedTimetableId
        val timetable: Timetable = timetableRepository.getTimetable(plannerId, timetableId)
            ?: collaborativeTimetableRepository.getTimetable(timetableId)
            ?: return false
        lesson.id = UUID.randomUUID().toString()
        lesson.timetable = timetable
        // Teachers come from lessonTeachers, so a lesson with none chosen is saved with the
        // subject's teachers; a null result stays null.
        lesson.teachers = lessonTeachers.value?.let { ArrayList<Teacher>().apply { addAll(it) } }
        val occurrences = _occurrences.value ?: return false
        // Each occurrence is rebuilt through the LessonOccurrence constructor and the new object
        // gets the lesson id, so the objects held in _occurrences are not given that id.
        val lessonOccurrences = occurrences.map { occurrence ->
            val copy = LessonOccurrence(occurrence)
            copy.lessonId = lesson.id
            // Weekly timetables need a non-negative week index: the -1 that createOccurrence uses
            // when it finds no timetable becomes 0, while 2 stays 2.
            if (timetable.scheduling == Timetable.TimetableType.WEEKLY) {
                copy.indexOfWeek = copy.indexOfWeek.coerceAtLeast(0)
            }
            copy
        }
        // A collaborative lesson is inserted together with its occurrences in one repository call,
        // and a non-null result counts as success.
        if (timetable is CollaborativeTimetable) {
            val collaborativeLesson = CollaborativeLesson(lesson)
            val collaborativeOccurrences = lessonOccurrences.map { CollaborativeLessonOccurrence(it) }
            return lessonRepository.insertCollaborativeLesson(collaborativeLesson, collaborativeOccurrences) != null
        }
        // The lesson is inserted first and its occurrences are written only when that insert
        // returns non-null; the result of the occurrence write becomes the method's result.
        if (lessonRepository.insertLesson(lesson) != null) {
            return lessonOccurrenceRepository.replaceLessonOccurrences(lesson.id, lessonOccurrences)
        }
        return false
    }

    /**
     * Removes the end date from the first occurrence's pattern; with no pattern only the
     * reassignment happens, which still notifies observers.
     */
    fun clearRecurringEndDate() {
        val list = _occurrences.value?.toMutableList() ?: return
        list.firstOrNull()?.recurringPattern?.endDate = null
        _occurrences.value = list
    }

    fun setColor(color: Int) {
        _color.value = color
    }

    /**
     * Like the other first-occurrence setters, this copies the list and reassigns it to notify
     * observers. The element itself is changed in place, so the earlier list sees the new value
     * too; a null or empty list is left alone.
     */
    fun setTimeEnd(timeEnd: Long) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isNotEmpty()) {
            list[0].timeEndInMinutes = timeEnd
            _occurrences.value = list
        }
    }

    fun setEndPeriod(endPeriod: Int) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isNotEmpty()) {
            list[0].timeEndInPeriods = endPeriod
            _occurrences.value = list
        }
    }

    /**
     * Sets the date exactly as given, without the weekday adjustment that selectDate applies.
     */
    fun setDate(date: LocalDate) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isNotEmpty()) {
            list[0].date = date
            _occurrences.value = list
        }
    }

    // Replaces the occurrence with the given id, or adds it when missing
    fun putOccurrence(occurrenceId: String, occurrence: LessonOccurrence) {
        val list = _occurrences.value?.toMutableList()
        if (list != null) {
            // Matching uses the given id rather than occurrence.id, so an occurrence can replace
            // one whose id differs from its own.
            val index = list.indexOfFirst { it.id == occurrenceId }
            if (index >= 0) {
                list[index] = occurrence
            } else {
                list.add(occurrence)
            }
            _occurrences.value = list
        } else {
            // A null list becomes a new list holding just this occurrence; this is the only
            // occurrence setter that works before createOccurrence or loadLesson has run.
            _occurrences.value = arrayListOf(occurrence)
        }
    }

    fun setRecurring(isRecurring: Boolean) {
        val list = _occurrences.value?.toMutableList() ?: return
        list.firstOrNull()?.isRecurring = isRecurring
        _occurrences.value = list
    }

    /**
     * Passing null removes the pattern from the first occurrence.
     */
    fun setRecurringPattern(pattern: RecurringPattern?) {
        val list = _occurrences.value?.toMutableList() ?: return
        list.firstOrNull()?.recurringPattern = pattern
        _occurrences.value = list
    }

    fun setRecurringEndDate(endDate: LocalDate) {
        val list = _occurrences.value?.toMutableList() ?: return
        list.firstOrNull()?.recurringPattern?.endDate = endDate
        _occurrences.value = list
    }

    /**
     * An existing pattern is kept, so the default only fills an occurrence that has none; the list
     * is reassigned either way.
     */
    fun setDefaultRecurringPattern(pattern: RecurringPattern) {
        val list = _occurrences.value?.toMutableList() ?: return
        val occurrence = list.firstOrNull()
        if (occurrence != null && occurrence.recurringPattern == null) {
            occurrence.recurringPattern = pattern
        }
        _occurrences.value = list
    }

    /**
     * Changing the interval also changes the repeat labels, because the init collector watches the
     * first occurrence's interval.
     */
    fun setRecurringInterval(interval: Int) {
        val list = _occurrences.value?.toMutableList() ?: return
        list.firstOrNull()?.recurringPattern?.separationCount = interval
        _occurrences.value = list
    }

    // Looks up the recurring type by its label; an unknown label removes the pattern
    fun setRecurringType(string: String) {
        // Reverse lookup in the label map: while the labels are still null, or no label equals the
        // string, type is null and the first occurrence loses its pattern. If two types shared a
        // label, the first in map order would win.
        val type = _repeatLabels.value
            ?.filter { it.value == string }
            ?.map { it.key }
            ?.firstOrNull()
        val list = _occurrences.value?.toMutableList() ?: return
        val occurrence = list.firstOrNull()
        if (type != null) {
            if (occurrence != null) {
                var pattern = occurrence.recurringPattern
                if (pattern != null) {
                    pattern.recurringType = type
                } else {
                    // An existing pattern keeps its other settings and only its type changes; a
                    // new one is built from the type and 0.
                    pattern = RecurringPattern(type, 0)
                }
                occurrence.recurringPattern = pattern
            }
        } else if (occurrence != null) {
            occurrence.recurringPattern = null
        }
        _occurrences.value = list
    }

    fun setDayIndex(dayIndex: Int) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isNotEmpty()) {
            list[0].indexOfDay = dayIndex
            _occurrences.value = list
        }
    }

    /**
     * Applies only while the planner's own timetable is loaded and the index is below its
     * weekCount; with 2 weeks, 0 and 1 are accepted and 2 is ignored.
     */
    fun setWeekIndex(weekIndex: Int) {
        val timetable = plannerTimetable.value ?: return
        val list = _occurrences.value?.toMutableList() ?: return
        if (weekIndex < timetable.numberOfWeeks) {
            list.firstOrNull()?.indexOfWeek = weekIndex
            _occurrences.value = list
        }
    }

    /**
     * Only the ids are stored; selectedTeachers turns them back into Teacher objects from the
     * planner's list, so a teacher missing from that list is dropped.
     */
    fun setTeachers(teachers: List<Teacher>) {
        this.teachers.value = teachers.map { teacher -> teacher.id }
    }

    // Outside shift timetables only the day of week of the first occurrence changes
    fun selectDate(date: LocalDate) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isEmpty()) return
        // The first occurrence keeps its week and takes the weekday of the picked date: its date
        // is moved with firstDayOfWeek from the week settings, then stepped forward one day at a
        // time, at most six steps, until the weekday matches.
        if (timetable.value?.scheduling != Timetable.TimetableType.SHIFT) {
            val weekSettings = LessonTimeFormatter.getStartOfWeek(getApplication())
            var adjustedDate = list[0].date.with(TemporalAdjusters.previousOrSame(weekSettings.firstDayOfWeek))
            while (adjustedDate.dayOfWeek != date.dayOfWeek) {
                adjustedDate = adjustedDate.plusDays(1L)
            }
            list[0].date = adjustedDate
        } else {
            // Shift timetables take the exact picked date.
            list[0].date = date
        }
        _occurrences.value = list
    }

    fun clearSubject() {
        selectedSubjectId.value = null
    }

    // Moves the end time by the same amount as the start time while it stays within the day
    fun setTimeStart(timeStart: Long) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isEmpty()) return
        // Example: start 9:00 (32,400,000 ms) and end 10:00 (36,000,000 ms); a new start of 9:30
        // gives a delta of 1,800,000 ms and an end of 37,800,000 ms, which is 10:30. With no
        // previous start the delta is null and the end is left alone.
        val delta = list[0].timeStartInMinutes?.let { timeStart - it }
        list[0].timeStartInMinutes = timeStart
        val timeEnd = list[0].timeEndInMinutes
        if (timeEnd != null && delta != null) {
            val newTimeEnd = timeEnd + delta
            // An end that would fall outside the day is not applied, and the end keeps its old
            // value.
            if (newTimeEnd >= 0L && newTimeEnd <= LocalTime.MAX.toMinuteOfDay().toLong()) {
                list[0].timeEndInMinutes = newTimeEnd
            }
        }
        _occurrences.value = list
    }

    /**
     * The planner, holidays and timetable are fetched fresh here, preferring the planner's
     * selected timetable over the collaborative one with the selected id.
     */
    fun createOccurrence(): Job = viewModelScope.launch {
        val planner = plannerRepository.getSelectedPlanner()
        val plannerId = planner?.id
        val holidays = if (plannerId != null) holidayRepository.getHolidaysForPlanner(plannerId) else null
        val weekSettings = LessonTimeFormatter.getStartOfWeek(getApplication())
        val ownTimetable = planner?.id?.let { timetableRepository.getSelectedTimetable(it) }
        val sharedTimetable = collaborativeTimetableRepository.getTimetable(timetableRepository.selectedTimetableId)
        val selectedTimetable: Timetable? = ownTimetable ?: sharedTimetable
        val today = LocalDate.now()
        // With no timetable the week index is -1, which addLesson raises to 0 for weekly
        // timetables.
        val weekIndex = if (selectedTimetable != null) {
            LessonTimeFormatter.getWeekOfPeriod(today, selectedTimetable, weekSettings, holidays ?: emptyList())
        } else {
            -1
        }
        val occurrence = LessonOccurrence(
            UUID.randomUUID().toString(), null, today, weekIndex, -1, null, null, null, null,
            recurringPattern = null
        )
        val date = selectedDate
        if (date != null) {
            occurrence.date = date
            // Week and day index are recomputed for the chosen date only when both a timetable and
            // the holidays are known; otherwise the week index computed for today stays.
            if (selectedTimetable != null && holidays != null) {
                occurrence.indexOfWeek = LessonTimeFormatter.getWeekOfPeriod(date, selectedTimetable, weekSettings, holidays)
                occurrence.indexOfDay = LessonTimeFormatter.getCycleIndex(date, selectedTimetable, holidays)
            }
        }
        startMillis?.let { occurrence.timeStartInMinutes = it }
        endMillis?.let { occurrence.timeEndInMinutes = it }
        startHour?.let { occurrence.timeStartInPeriods = it }
        occurrenceNumber?.let { occurrence.timeEndInPeriods = it }
        // Any occurrences already in the list are discarded.
        _occurrences.value = listOf(occurrence)
    }

    fun setStartPeriod(startPeriod: Int) {
        val list = _occurrences.value?.toMutableList() ?: return
        if (list.isNotEmpty()) {
            list[0].timeStartInPeriods = startPeriod
            _occurrences.value = list
        }
    }

    /**
     * Picks the storage by whether the selected planner has its own selected timetable: without
     * one, the lesson and its embedded occurrences come from the collaborative repository; with
     * one, the lesson is read from that timetable and its occurrences from the occurrence
     * repository.
     */
    fun loadLesson(lessonId: String): Job = viewModelScope.launch {
        val timetable = timetableRepository.getSelectedTimetable(plannerRepository.selectedPlannerId)
        if (timetable == null) {
            val lesson = collaborativeTimetableRepository.getLesson(lessonId)
            if (lesson != null) {
                setLessonFields(lesson)
                _occurrences.value = lesson.occurrences ?: emptyList()
            } else {
                // An unknown lesson still sets an empty list, so observers of the occurrences
                // receive a value.
                _occurrences.value = emptyList()
            }
            return@launch
        }
        val lesson = lessonRepository.findLesson(timetable.id, lessonId)
        if (lesson != null) {
            setLessonFields(lesson)
        }
        // Occurrences are loaded by lesson id even when the lesson was not found; then lessonId
        // stays unset and updateLesson returns false.
        _occurrences.value = lessonOccurrenceRepository.getLessonOccurrencesForLesson(lessonId)
    }

    fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }

    /**
     * Only an element after the first can be removed; the first occurrence, or one not in the
     * list, returns false and leaves the list unchanged. Matching uses equals through indexOf and
     * remove.
     */
    fun removeOccurrence(occurrence: LessonOccurrence): Boolean {
        val list = _occurrences.value?.toMutableList()
        if (list != null && list.indexOf(occurrence) > 0 && list.remove(occurrence)) {
            _occurrences.value = list
            return true
        }
        return false
    }

    fun setSubjectId(subjectId: String) {
        selectedSubjectId.value = subjectId
    }

    // Adds or removes the day from a weekly pattern
    fun toggleDayOfWeek(dayOfWeek: DayOfWeek) {
        // Works only on a weekly pattern of the first occurrence. Days are stored as java.time
        // numbers, Monday 1 to Sunday 7: toggling MONDAY on {1, 3} gives {3}, toggling it again
        // gives {3, 1}, and removing the last day stores null instead of an empty set.
        val list = _occurrences.value?.toMutableList() ?: return
        val pattern = list.firstOrNull()?.recurringPattern ?: return
        if (pattern.recurringType == RecurringPattern.RecurringType.WEEKLY) {
            val days: MutableSet<Int> = pattern.daysOfWeek?.toMutableSet() ?: LinkedHashSet()
            if (!days.remove(dayOfWeek.value)) {
                days.add(dayOfWeek.value)
            }
            pattern.daysOfWeek = if (days.isEmpty()) null else days
            _occurrences.value = list
        }
    }

    /**
     * Uses the id remembered by loadLesson, not the one on the passed lesson. Unlike addLesson, it
     * saves the occurrences' week index as is.
     */
    suspend fun updateLesson(lesson: Lesson): Boolean {
        val plannerId = plannerRepository.selectedPlannerId
        val timetableId = timetableRepository.selectedTimetableId
        val timetable: Timetable = timetableRepository.getSelectedTimetable(plannerId)
            ?: collaborativeTimetableRepository.getTimetable(timetableId)
            ?: return false
        val id = lessonId ?: return false
        lesson.id = id
        lesson.timetable = timetable
        lesson.teachers = lessonTeachers.value?.let { ArrayList<Teacher>().apply { addAll(it) } }
        val occurrences = _occurrences.value ?: return false
        val lessonOccurrences = occurrences.map { occurrence ->
            val copy = LessonOccurrence(occurrence)
            copy.lessonId = lesson.id
            copy
        }
        // The ids of the occurrences the collaborative repository currently holds for this lesson
        // are passed along with the new ones, and that call's boolean result is returned directly.
        if (timetable is CollaborativeTimetable) {
            val collaborativeLesson = CollaborativeLesson(lesson)
            val collaborativeOccurrences = lessonOccurrences.map { CollaborativeLessonOccurrence(it) }
            val existingOccurrenceIds = collaborativeTimetableRepository.getLessonOccurrences().value
                .filter { it.lessonId == collaborativeLesson.id }
                .map { it.id }
            return lessonRepository.updateCollaborativeLesson(
                collaborativeLesson, collaborativeOccurrences, existingOccurrenceIds
            )
        }
        // Local occurrences are replaced only after the lesson update reports success.
        if (lessonRepository.updateExistingLesson(lesson)) {
            return lessonOccurrenceRepository.replaceLessonOccurrences(lesson.id, lessonOccurrences)
        }
        return false
    }

    /**
     * Pairs the selected planner with either a timetable id or a subject id, depending on which
     * combination builds it.
     */
    private class PlannerWithId(val planner: Planner?, val id: String?)
}
