package agenda

import app.billing.AgendaSettingsState
import timetable.LessonWithOccurrenceIdAndDate
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate

/**
 * Snapshot for one board page of the agenda; the maps and the overdue list are null until their
 * sources have emitted.
 */
data class ScheduleUiState(
    val viewOptions: AgendaSettingsState.FilterState,
    val eventsByDate: Map<LocalDate, List<RealmEvent>>?,
    val lessonsByDate: Map<LocalDate, List<LessonWithOccurrenceIdAndDate>>?,
    val overdue: List<RealmEvent>?,
    val today: LocalDate,
    val selectedEvent: RealmEvent?
)
