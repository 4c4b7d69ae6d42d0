/*
 * Holds one week's events grouped by calendar date; the week start defaults to Monday.
 */
package zalbevik.android.gradehelper.widgets.agenda

import zalbevik.android.gradehelper.realm.RealmEvent
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import java.time.DayOfWeek

@Serializable
data class AgendaWeekData(
    val firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY,
    val eventsByDate: Map<LocalDate, List<RealmEvent>>,
)
