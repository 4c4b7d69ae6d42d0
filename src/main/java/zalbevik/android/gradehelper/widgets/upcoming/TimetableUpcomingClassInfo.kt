/*
 * Sealed, serializable widget state: loaded class data, a loading marker, or an unavailable state
 * carrying a message.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import kotlinx.serialization.Serializable

@Serializable
sealed interface TimetableUpcomingClassInfo {
    @Serializable
    data class Available(val currentData: TimetableUpcomingClassData) : TimetableUpcomingClassInfo
    @Serializable
    data object Loading : TimetableUpcomingClassInfo
    @Serializable
    data class Unavailable(val message: String) : TimetableUpcomingClassInfo
}
