/*
 * Bundles the agenda filter settings, events and lessons grouped by date, overdue events and the
 * selected event into one value.
 */
package agenda

import app.billing.AgendaSettingsState
import zalbevik.android.gradehelper.realm.RealmEvent
import java.time.LocalDate

data class CombinedAgendaListData(
    val viewOptions: AgendaSettingsState.FilterState,
    val eventsByDate: Map<LocalDate, List<RealmEvent>>,
    val lessonsByDate: Map<LocalDate, List<timetable.LessonWithOccurrenceIdAndDate>>,
    val overdue: List<RealmEvent>,
    val selectedEvent: RealmEvent?
)
