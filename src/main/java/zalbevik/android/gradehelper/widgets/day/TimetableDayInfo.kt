/*
 * Models the day widget's state as one of three serializable cases: loaded timetable data, an
 * unavailable message, or loading.
 */
package zalbevik.android.gradehelper.widgets.day

import kotlinx.serialization.Serializable

@Serializable
sealed interface TimetableDayInfo {
    @Serializable
    data class Available(
        val currentData: TimetableDayData,
    ) : TimetableDayInfo

    @Serializable
    data class Unavailable(
        val message: String,
    ) : TimetableDayInfo

    @Serializable
    data object Loading : TimetableDayInfo
}
