/*
 * Assembles the drawer's fixed menu as ordered groups and gives it out as one flat list with
 * dividers between groups. The constructor is private, so build is the only way to get a menu.
 * build fills three groups, main, study and footer, and the premium flag decides the footer's
 * contents. flatten is the list the adapter reads.
 */
package app.navigation

import app.navigation.NavigationIdentifier.*
import zalbevik.android.gradehelper.R

class NavigationMenu private constructor()
{
    private val groups = mutableListOf<NavigationGroup>()
    /**
     * Builds a new list on each read and puts a divider before every group but the first, so no
     * divider starts or ends the list. Without premium that is 4 + 1 + 5 + 1 + 4 = 15 entries.
     */
    val flatten: MutableList<NavigationItem>
        get()
        {
            val result = mutableListOf<NavigationItem>()

            for ((index, group) in groups.withIndex())
            {
                if (index > 0)
                {
                    result += NavigationDivider()
                }

                result += group.items
            }
            return result
        }
    private fun add(group: NavigationGroup): Boolean
    {
        return groups.add(group)
    }
    companion object
    {
        fun build(premium: Boolean): NavigationMenu
        {
            val menu = NavigationMenu()

            val mainGroup = NavigationGroup()
            mainGroup.addItem(NavigationItem(HOME, R.drawable.ic_home))
            mainGroup.addItem(NavigationItem(AGENDA, R.drawable.ic_agenda))
            mainGroup.addItem(NavigationItem(CALENDAR, R.drawable.ic_calendar))
            mainGroup.addItem(NavigationItem(TIMETABLE, R.drawable.ic_timetable))

            val studyGroup = NavigationGroup()
            studyGroup.addItem(NavigationItem(GRADES, R.drawable.ic_grades))
            studyGroup.addItem(NavigationItem(SUBJECTS, R.drawable.ic_subjects))
            studyGroup.addItem(NavigationItem(ATTENDANCE, R.drawable.ic_attendance))
            studyGroup.addItem(NavigationItem(TEACHERS, R.drawable.ic_teachers))
            studyGroup.addItem(NavigationItem(RECORDINGS, R.drawable.ic_recordings))

            val footerGroup = NavigationGroup()
            // ADS leads the footer only when premium is false; with premium true the footer has
            // three items and the flat list has 14 entries.
            if (!premium)
            {
                footerGroup.addItem(NavigationItem(ADS, R.drawable.ic_star))
            }
            footerGroup.addItem(NavigationItem(APPLE, R.drawable.ic_apple))
            footerGroup.addItem(NavigationItem(HELP_FEEDBACK, R.drawable.ic_help_feedback))
            footerGroup.addItem(NavigationItem(SETTINGS, R.drawable.ic_settings))

            menu.add(mainGroup)
            menu.add(studyGroup)
            menu.add(footerGroup)

            return menu
        }
    }
}
