/*
 * Models the widget's agenda state as one of three serializable cases: data available, an
 * unavailable message, or loading.
 */
package zalbevik.android.gradehelper.widgets.agenda

import kotlinx.serialization.Serializable

@Serializable
sealed interface AgendaInfo {
    @Serializable
    data class Available(val currentData: AgendaData) : AgendaInfo

    @Serializable
    data class Unavailable(val message: String) : AgendaInfo

    @Serializable
    data object Loading : AgendaInfo
}
