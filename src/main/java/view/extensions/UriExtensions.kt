package view.extensions

import android.net.Uri

/** The text as a URI, or null when it is blank or has no scheme (so it cannot be opened). */
fun String.toUriOrNull(): Uri? = Uri.parse(trim()).takeIf { isNotBlank() && it.scheme != null }
