/*
 * Models the agenda widget's state as one of three serializable cases: loaded week data, an
 * unavailable message, or still loading.
 */
package zalbevik.android.gradehelper.widgets.agenda

import kotlinx.serialization.Serializable

@Serializable
sealed interface AgendaWeekInfo {

    @Serializable
    data class Available(val currentData: AgendaWeekData) : AgendaWeekInfo

    @Serializable
    data class Unavailable(val message: String) : AgendaWeekInfo

    @Serializable
    data object Loading : AgendaWeekInfo
}
