package view.extensions

import java.util.Locale

object StringUtils {
    /** The text with its first character in upper case ("lundi 3 mars" -> "Lundi 3 mars"). */
    @JvmStatic
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}

fun String.capitalizeFirst(): String = StringUtils.capitalize(this)
