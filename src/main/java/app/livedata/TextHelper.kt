package app.livedata

import view.extensions.StringUtils

/** Text shaping for labels: capitals, length limits and plain numbers. */
object TextHelper {
    /** Texts longer than this are cut, ending with an ellipsis, when a caller asks for a limit. */
    private const val MAX_CHARS = 30

    fun formatText(text: String, capitalizeFirstLetter: Boolean, limitCharsNumber: Boolean): String {
        var result = if (capitalizeFirstLetter) StringUtils.capitalize(text) else text
        if (limitCharsNumber && result.length > MAX_CHARS) {
            result = result.substring(0, MAX_CHARS - 1).trimEnd() + "\u2026"
        }
        return result
    }

    /** A section title: its first letter in capitals, e.g. "december 2026" -> "December 2026". */
    fun formatTitle(text: String): String = StringUtils.capitalize(text)
}
