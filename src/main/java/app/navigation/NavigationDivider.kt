package app.navigation

/** A divider row between two groups of the navigation menu; it opens no screen and has no icon. */
class NavigationDivider : NavigationItem(NavigationIdentifier.NONE)
