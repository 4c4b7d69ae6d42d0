/*
 * Lists navigation destinations, each with an integer code and a title string resource. The
 * companion turns a stored code back into a destination and reads the saved default destination
 * from preferences.
 */
package app.navigation

import android.content.Context
import preferences.AppPreferences
import zalbevik.android.gradehelper.R

enum class NavigationIdentifier(val code: Int)
{
    NONE(-1),
    HOME(0),
    AGENDA(1),
    CALENDAR(2),
    TIMETABLE(3),
    GRADES(4),
    SUBJECTS(5),
    ATTENDANCE(6),
    TEACHERS(7),
    RECORDINGS(8),
    ADS(9),
    HELP_FEEDBACK(10),
    SETTINGS(13),
    APPLE(14);
    /**
     * NONE, like any constant without a branch, gets R.string.error.
     */
    val titleRes: Int
        get()
        {
            return when (this)
            {
                HOME -> R.string.home
                AGENDA -> R.string.agenda
                TIMETABLE -> R.string.timetable
                GRADES -> R.string.grades
                SUBJECTS -> R.string.subjects
                CALENDAR -> R.string.calendar
                ATTENDANCE -> R.string.attendance
                TEACHERS -> R.string.teachers
                RECORDINGS -> R.string.recordings
                HELP_FEEDBACK -> R.string.help_feedback
                SETTINGS -> R.string.settings
                ADS -> R.string.remove_ads
                APPLE -> R.string.apple_app
                else -> R.string.error
            }
        }
    companion object
    {
        // Maps each code to its constant. Codes 11 and 12 belong to no constant, so fromCode(11)
        // gives NONE, as do unknown codes and null.
        private val byId: Map<Int, NavigationIdentifier> = values().associateBy { it.code }
        // Uses AppPreferences.defaultNavigation's code when the key is absent. A stored code that
        // matches no constant, or -1, also ends in AppPreferences.defaultNavigation.
        fun getDefault(context: Context): NavigationIdentifier
        {
            val sharedPreferences = AppPreferences.getPreferences(context)
            val code = sharedPreferences.getInt("pref_default_navigation_identifier", AppPreferences.defaultNavigation.code)
            val identifier = fromCode(code)

            return when (identifier)
            {
                NONE -> AppPreferences.defaultNavigation

                else -> identifier
            }
        }
        fun fromCode(code: Int?): NavigationIdentifier
        {
            return byId.getOrDefault(code, NONE)
        }
    }
}
