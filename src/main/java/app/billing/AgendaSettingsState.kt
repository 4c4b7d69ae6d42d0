package app.billing

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.livedata.combine2
import app.livedata.combine3
import app.repository.EventRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import view.extensions.BillingEvent
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters

/**
 * State of the agenda screen, shared by its fragments through the activity: the view options
 * (mode, date filter, lessons shown, completed hidden, overdue expanded), the selected planner's
 * events grouped by day after those options, the overdue ones, the timetable's lessons by day, and
 * the actions on one event (done, archive, delete).
 */
class AgendaSettingsState(
    application: Application,
    private val eventRepository: EventRepository,
) : AndroidViewModel(application) {

    enum class ViewMode { LIST, UPCOMING, BOARD }

    /** Which dates the agenda lists: [range] gives the first and last day (null: open). */
    enum class Filter(@StringRes val string: Int) {
        YESTERDAY(R.string.agenda_filter_yesterday),
        TODAY(R.string.agenda_filter_today),
        TOMORROW(R.string.agenda_filter_tomorrow),
        NEXT_7_DAYS(R.string.agenda_filter_next_7_days),
        THIS_MONTH(R.string.agenda_filter_this_month),
        NEXT_MONTH(R.string.agenda_filter_next_month),
        ALL(R.string.agenda_filter_all);

        fun range(today: LocalDate): Pair<LocalDate?, LocalDate?> = when (this) {
            YESTERDAY -> today.minusDays(1) to null
            TODAY -> today to today
            TOMORROW -> today.plusDays(1) to today.plusDays(1)
            NEXT_7_DAYS -> today to today.plusDays(6)
            THIS_MONTH -> today.with(TemporalAdjusters.firstDayOfMonth()) to today.with(TemporalAdjusters.lastDayOfMonth())
            NEXT_MONTH -> today.plusMonths(1).with(TemporalAdjusters.firstDayOfMonth()) to
                    today.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())
            ALL -> null to null
        }
    }

    data class FilterState(
        val viewMode: ViewMode = ViewMode.UPCOMING,
        val filter: Filter = Filter.ALL,
        val showLessons: Boolean = true,
        val hideCompleted: Boolean = false,
        val overdueExpanded: Boolean = false,
    )

    private val planner = MutableLiveData<Planner?>()
    private val timetable = MutableLiveData<Timetable?>()
    private val timetables = MutableLiveData<List<Timetable>?>()
    private val lessons = MutableLiveData<List<Lesson>?>()

    val filterStateLive = MutableLiveData(FilterState())
    /** Today, the day the week strip counts its pages from. */
    val currentDate: LiveData<LocalDate> = MutableLiveData(LocalDate.now())
    val selectedDateLive = MutableLiveData<LocalDate?>()
    val openEventLive = MutableLiveData<BillingEvent<RealmEvent>>()
    val eventSheetLive = MutableLiveData<BillingEvent<RealmEvent>>()
    val scrollToDateLive = MutableLiveData<BillingEvent<LocalDate>>()

    private val weekOffset = MutableLiveData(0)
    private val _pageRequests = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    /** Week pages the week strip is asked to show, as the list scrolls across weeks. */
    val pageRequests: SharedFlow<Int> get() = _pageRequests

    private val events: LiveData<List<RealmEvent>?> = planner.switchMap { planner ->
        planner?.id?.let { eventRepository.observeItems(it) } ?: MutableLiveData(emptyList())
    }

    /** Unarchived events from today on (in LIST mode: all dates), within the filter, by day. */
    val eventsByDateLive: LiveData<Map<LocalDate, List<RealmEvent>>> =
        combine2(events, filterStateLive) { events, options ->
            val state = options ?: FilterState()
            val today = LocalDate.now()
            val (start, end) = state.filter.range(today)
            events.orEmpty()
                .asSequence()
                .filter { !it.isArchived }
                .filter { !state.hideCompleted || it.isCompleted != true }
                .filter { state.viewMode == ViewMode.LIST || it.date >= today }
                .filter { (start == null || it.date >= start) && (end == null || it.date <= end) }
                .sortedBy { it.date }
                .groupBy { it.date }
        }

    /** Unarchived events before today that are not done (exams, which cannot be done, included). */
    val overdueLive: LiveData<List<RealmEvent>> = events.switchMap { events ->
        val today = LocalDate.now()
        MutableLiveData(
            events.orEmpty()
                .filter { !it.isArchived && it.date < today && !it.isCompletedOr(false) }
                .sortedBy { it.date }
        )
    }

    /** The selected timetable's lessons on each day of the coming year, when lessons are shown. */
    val lessonsByDateLive: LiveData<Map<LocalDate, List<LessonWithOccurrenceIdAndDate>>> =
        combine3(lessons, timetable, filterStateLive) { lessons, timetable, options ->
            if (lessons.isNullOrEmpty() || timetable == null || options?.showLessons == false) {
                emptyMap()
            } else {
                val weekStart = LessonTimeFormatter.getStartOfWeek(getApplication())
                val today = LocalDate.now()
                (0L..365L).map { today.plusDays(it) }.associateWith { date ->
                    LessonTimeFormatter.getLessonsForDate(lessons, date, timetable, emptyList(), weekStart)
                }.filterValues { it.isNotEmpty() }
            }
        }

    fun getFilterState(): LiveData<FilterState> = filterStateLive

    fun setFilterState(state: FilterState) = updateFilter(state)

    fun updateFilter(state: FilterState) {
        filterStateLive.value = state
    }

    fun setPlanner(planner: Planner?) {
        this.planner.value = planner
    }

    fun setTimetable(timetable: Timetable?) {
        this.timetable.value = timetable
    }

    fun setTimetables(timetables: List<Timetable>?) {
        this.timetables.value = timetables
    }

    fun setLessons(lessons: List<Lesson>?) {
        this.lessons.value = lessons
    }

    /** The list shows a date [weeks] weeks from this one; the week strip follows. */
    fun setWeekOffset(weeks: Int) {
        if (weekOffset.value == weeks) return
        weekOffset.value = weeks
        _pageRequests.tryEmit(weeks)
    }

    /** Homework and reminders: done now, or not done again. Other events cannot be done: false. */
    suspend fun toggleDone(event: RealmEvent): Boolean {
        val updated = when (event) {
            is Homework -> Homework(event).apply { completedOn = if (completedOn == null) LocalDateTime.now() else null }
            is Reminder -> Reminder(event).apply { completedOn = if (completedOn == null) LocalDateTime.now() else null }
            else -> return false
        }
        return eventRepository.updateItem(updated)
    }

    /** Archives the event, or brings an archived one back. */
    suspend fun archive(event: RealmEvent): Boolean {
        val updated = when (event) {
            is Homework -> Homework(event).apply { isArchived = !isArchived }
            is Exam -> Exam(event).apply { isArchived = !isArchived }
            is Reminder -> Reminder(event).apply { isArchived = !isArchived }
        }
        return eventRepository.updateItem(updated)
    }

    suspend fun delete(event: RealmEvent): Boolean = eventRepository.deleteItem(event)
}
