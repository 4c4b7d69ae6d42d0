package app.navigation

import android.content.Context
import preferences.AppPreferences

/**
 * Codes are what getDefault reads from preferences, so changing an existing code changes which
 * screen a stored value opens. Codes must stay unique for byId.
 */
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
     * NONE, and any identifier not listed, uses the fallback title.
     */
    val titleRes: Int
        get()
        {
            return when (this)
            {
                HOME -> 2132017412
                AGENDA -> 2132017413
                TIMETABLE -> 2132017418
                GRADES -> 2132017410
                SUBJECTS -> 2132017416
                CALENDAR -> 2132017409
                ATTENDANCE -> 2132017408
                TEACHERS -> 2132017417
                RECORDINGS -> 2132017414
                HELP_FEEDBACK -> 2132017411
                SETTINGS -> 2132017415
                ADS -> 2132017407
                APPLE -> 2132017816
                else -> 2132017742
            }
        }
    companion object
    {
        // associateBy keeps the last entry for a repeated code, so duplicate codes would hide an
        // identifier.
        private val byId: Map<Int, NavigationIdentifier> = values().associateBy { it.code }
        fun getDefault(context: Context): NavigationIdentifier
        {
            val sharedPreferences = AppPreferences.getPreferences(context)
            val code = sharedPreferences.getInt("pref_default_navigation_identifier", AppPreferences.defaultNavigation.code)
            val identifier = fromCode(code)

            return when (identifier)
            {
                // A stored code that is unknown or -1 resolves to NONE and falls back to the
                // default screen.
                NONE -> AppPreferences.defaultNavigation

                else -> identifier
            }
        }
        // A null or unknown code returns NONE and never throws.
        fun fromCode(code: Int?): NavigationIdentifier
        {
            return byId.getOrDefault(code, NONE)
        }
    }
}
