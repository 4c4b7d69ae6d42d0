/*
 * Pairs the agenda filter state with the selected date; both may be null.
 */
package agenda

import app.billing.AgendaSettingsState
import java.time.LocalDate

data class CombinedViewOptionsAndSelectedDate(
    val viewOptions: AgendaSettingsState.FilterState?,
    val selectedDate: LocalDate?
)
