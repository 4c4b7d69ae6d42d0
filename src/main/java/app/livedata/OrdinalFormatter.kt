/*
 * Formats an ordinal by locale language, using English suffixes, a German trailing dot, or
 * otherwise a degree sign.
 */
package app.livedata

import java.util.Locale

internal object OrdinalFormatter {

	fun formatOrdinal(ordinal: Int, locale: Locale): String {
		return when (locale.language) {
			Locale.ENGLISH.language -> {
				// Endings 11 to 13 take "th", so 112 gives 112th rather than 112nd.
				return when (ordinal % 100) {
					11, 12, 13 -> "${ordinal}th"
					else -> {
						val ss = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
						"${ordinal}${ss[ordinal % 10]}"
					}
				}
			}
			Locale.GERMAN.language -> String.format(locale, "%d.", ordinal)
			else -> String.format(locale, "%d°", ordinal)
		}
	}
}
