package agenda

/**
 * Returns at most daysCount items starting at offset; fewer when the list is shorter.
 */
internal fun <T> makeWindow(
    dates: List<T>,
    offset: Int,
    daysCount: Int
): List<T> = boundedSubList(dates, offset, daysCount)

// Clamps both bounds into the list so subList never throws
private fun <T> boundedSubList(
    dates: List<T>,
    offset: Int,
    daysCount: Int
): List<T> {
    val boundedOffset = offset.coerceIn(0, dates.size)
    // The end never falls below the start: with 20 dates and daysCount 14, this takes items 0 to
    // 13; with 3 dates it takes all 3.
    val boundedWindowSize = daysCount.coerceIn(boundedOffset, dates.size)
    return dates.subList(boundedOffset, boundedWindowSize)
}
