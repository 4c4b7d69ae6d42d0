package app.navigation

import app.navigation.NavigationIdentifier.*

class NavigationMenu private constructor()
{
    private val groups = mutableListOf<NavigationGroup>()
    // Builds a new list on each access with one divider between neighbouring groups, never at
    // either end. Non-premium gives 4 + 5 + 4 items and 2 dividers, 15 rows in total. An empty
    // group still adds a divider.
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
        // Groups and items are shown in the order added here.
        fun build(premium: Boolean): NavigationMenu
        {
            val menu = NavigationMenu()

            val mainGroup = NavigationGroup()
            mainGroup.addItem(NavigationItem(HOME, 2131231050))
            mainGroup.addItem(NavigationItem(AGENDA, 2131230988))
            mainGroup.addItem(NavigationItem(CALENDAR, 2131230994))
            mainGroup.addItem(NavigationItem(TIMETABLE, 2131231150))

            val studyGroup = NavigationGroup()
            studyGroup.addItem(NavigationItem(GRADES, 2131231158))
            studyGroup.addItem(NavigationItem(SUBJECTS, 2131231116))
            studyGroup.addItem(NavigationItem(ATTENDANCE, 2131230995))
            studyGroup.addItem(NavigationItem(TEACHERS, 2131230965))
            studyGroup.addItem(NavigationItem(RECORDINGS, 2131231077))

            val footerGroup = NavigationGroup()
            if (!premium)
            {
                footerGroup.addItem(NavigationItem(ADS, 2131231142))
            }
            footerGroup.addItem(NavigationItem(APPLE, 2131230970))
            footerGroup.addItem(NavigationItem(HELP_FEEDBACK, 2131231049))
            footerGroup.addItem(NavigationItem(SETTINGS, 2131231126))

            menu.add(mainGroup)
            menu.add(studyGroup)
            menu.add(footerGroup)

            return menu
        }
    }
}
