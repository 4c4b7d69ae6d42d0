package view.colors

import android.os.Bundle
import java.time.LocalDate

/** Colours per date, kept in [bundle] under the date's ISO text, in the order they were put. */
class ColorsMap(private val bundle: Bundle) {
    fun put(date: LocalDate, color: Int) {
        val colors = bundle.getIntegerArrayList(date.toString()) ?: ArrayList()
        colors.add(color)
        bundle.putIntegerArrayList(date.toString(), colors)
    }

    operator fun get(date: LocalDate): List<Int>? = bundle.getIntegerArrayList(date.toString())
}
