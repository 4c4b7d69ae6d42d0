package theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import app.livedata.ThemeUtils
import view.extensions.isNightMode
import zalbevik.android.gradehelper.R

/**
 * The app's Compose theme (written from its callers, the Compose sheets): Material 3 colours taken from the
 * current View theme (primary, surface, text colours), light or dark as the activity is.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    fun attr(id: Int) = Color(ThemeUtils.resolveThemeAttribute(context, id))
    val base: ColorScheme = if (context.isNightMode) darkColorScheme() else lightColorScheme()
    val colors = base.copy(
        primary = attr(R.attr.colorPrimary),
        surface = attr(R.attr.colorSurface),
        onSurface = attr(R.attr.colorTextPrimary),
        onSurfaceVariant = attr(R.attr.colorTextSecondary),
    )
    MaterialTheme(colorScheme = colors, content = content)
}

/** The app's text font. */
val appFontFamily: FontFamily = FontFamily(Font(R.font.rubik))

/** Colour of primary text in the current theme. */
@Composable
fun primaryTextColor(): Color = MaterialTheme.colorScheme.onSurface

/** Colour of secondary text in the current theme. */
@Composable
fun secondaryTextColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant

/** Ripple colour of clickable cards. */
@Composable
fun rippleColor(): Color = MaterialTheme.colorScheme.primary

/** Colour of title and body text (the agenda sheets' name for the primary text colour). */
@Composable
fun textColor(): Color = MaterialTheme.colorScheme.onSurface
