package preferences

import android.content.Context
import android.content.SharedPreferences
import app.navigation.NavigationIdentifier
import java.time.LocalTime
import zalbevik.android.gradehelper.R

/**
 * The app's preferences: the default shared preferences file, which the preference screens write too.
 */
object AppPreferences {
    /** The screen opened when no default screen is stored. */
    val defaultNavigation: NavigationIdentifier = NavigationIdentifier.HOME

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** Start time of a new lesson when none, or an unreadable one, is stored. */
    fun defaultStartTime(): LocalTime = LocalTime.of(8, 0)

    /** How the lessons of a rotating (shift) timetable are labelled: stored under "timetable_rotation_schedule". */
    enum class RotationSchedule(val key: String) {
        NUMBERED("numbered"),
        LETTERED("lettered");

        /** The name shown for this choice (TimetablePreferenceFragment's rotation labels dialog). */
        val nameRes: Int get() = if (this == LETTERED) R.string.rotation_lettered else R.string.rotation_numbered

        companion object {
            val default: RotationSchedule = NUMBERED

            fun fromKey(key: String?): RotationSchedule? = entries.firstOrNull { it.key == key }
        }
    }
}
