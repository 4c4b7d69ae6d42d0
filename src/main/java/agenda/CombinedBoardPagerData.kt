/*
 * Carries the board pager's inputs: filter settings, nullable date-grouped events and lessons,
 * nullable overdue events, today's date and the selected event.
 */
package agenda

import app.billing.AgendaSettingsState
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate

data class CombinedBoardPagerData(
    val viewOptions: AgendaSettingsState.FilterState,
    val eventsByDate: Map<LocalDate, List<RealmEvent>>?,
    val lessonsByDate: Map<LocalDate, List<timetable.LessonWithOccurrenceIdAndDate>>?,
    val overdue: List<RealmEvent>?,
    val today: LocalDate,
    val selectedEvent: RealmEvent?
)
