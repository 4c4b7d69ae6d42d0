package zalbevik.android.gradehelper

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import app.navigation.NavigationIdentifier

/**
 * Interim shell until the app's MainActivity (src/pending, brought in by the shell's own issue,
 * whose version replaces this file) is in the build: only the members that the screen fragments
 * call. navigateTo shows the grades, subjects, attendance, teachers, agenda, month calendar, recordings and
 * settings screens.
 */
open class MainActivity : BillingHost() {

    /** The real one's: true when the layout's root is a DrawerLayout; this shell has none. */
    val hasDrawer: Boolean
        get() = false

    /** The real one's: true when the layout has a navigation rail; this shell has none. */
    val hasBottomNavigation: Boolean
        get() = false

    fun isLargeScreen(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun navigateTo(identifier: NavigationIdentifier) {
        val screen = when (identifier) {
            NavigationIdentifier.GRADES -> GradeSortOptions::class.java
            NavigationIdentifier.SUBJECTS -> SubjectsFragment::class.java
            NavigationIdentifier.ATTENDANCE -> AttendanceFragment::class.java
            NavigationIdentifier.TEACHERS -> TeacherListFragment::class.java
            NavigationIdentifier.AGENDA -> agenda.CalendarFragment::class.java
            NavigationIdentifier.CALENDAR -> planner2.CalendarFragment::class.java
            NavigationIdentifier.RECORDINGS -> RecordingsFragment::class.java
            NavigationIdentifier.SETTINGS -> SettingsFragment::class.java
            else -> return
        }
        supportFragmentManager.commit { replace(android.R.id.content, screen, null, null) }
    }
}
