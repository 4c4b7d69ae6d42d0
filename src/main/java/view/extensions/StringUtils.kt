package view.extensions

import java.text.DateFormat
import java.util.Date
import java.util.Locale

object StringUtils {
    /** The text with its first character in upper case ("lundi 3 mars" -> "Lundi 3 mars"). */
    @JvmStatic
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

    /** A time given in epoch milliseconds as a date and time of the user's locale; other text as it is. */
    @JvmStatic
    fun format(text: String): String = text.toLongOrNull()
        ?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(it)) }
        ?: text
}

fun String.capitalizeFirst(): String = StringUtils.capitalize(this)
