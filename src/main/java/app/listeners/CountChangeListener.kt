package app.listeners

/** Told how many items a list holds after it changed. */
fun interface CountChangeListener {
    fun onCountChanged(count: Int)
}
