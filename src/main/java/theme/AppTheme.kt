package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.R

/** The app's text font (the one FontUtils loads first) for Compose text. */
val appFontFamily = FontFamily(
    Font(R.font.rubik, FontWeight.Normal),
    Font(R.font.rubik, FontWeight.Medium),
)

/** A colour of the hosting view theme, read from the composition's context. */
@Composable
private fun themeColor(attr: Int): Color = Color(ThemeUtils.resolveThemeAttribute(LocalContext.current, attr))

/** Material 3 colours taken from the view theme, so Compose sheets match the rest of the screen. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val base = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()
    val colors = base.copy(
        primary = themeColor(R.attr.colorPrimary),
        onPrimary = themeColor(R.attr.colorOnPrimary),
        surface = themeColor(R.attr.colorSurface),
        onSurface = themeColor(R.attr.colorOnSurface),
    )
    MaterialTheme(colorScheme = colors, content = content)
}

/** Colour of body and title text. */
@Composable
fun textColor(): Color = MaterialTheme.colorScheme.onSurface

/** Colour of a pressed row's ripple. */
@Composable
fun rippleColor(): Color = MaterialTheme.colorScheme.primary
