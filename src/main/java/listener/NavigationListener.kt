package listener

import app.navigation.NavigationIdentifier

/** Told which screen the user picked in the navigation drawer. */
fun interface NavigationListener {
    fun onSelected(identifier: NavigationIdentifier)
}
