package app.listeners

/** Told which item of a list the user opened. */
fun interface NavigationListener<T> {
    fun onNavigate(item: T)
}
