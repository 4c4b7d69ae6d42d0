package app.widgets.glance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.glance.unit.ColorProvider

/**
 * Written from its callers: the widgets' colours, in the order createColorScheme passes them (Glance's
 * ColorProviders order for the first 23, then the app's widget colours).
 */
class ColorScheme(
    val primary: ColorProvider,
    val onPrimary: ColorProvider,
    val primaryContainer: ColorProvider,
    val onPrimaryContainer: ColorProvider,
    val secondary: ColorProvider,
    val onSecondary: ColorProvider,
    val secondaryContainer: ColorProvider,
    val onSecondaryContainer: ColorProvider,
    val tertiary: ColorProvider,
    val onTertiary: ColorProvider,
    val tertiaryContainer: ColorProvider,
    val onTertiaryContainer: ColorProvider,
    val error: ColorProvider,
    val errorContainer: ColorProvider,
    val onError: ColorProvider,
    val onErrorContainer: ColorProvider,
    val background: ColorProvider,
    val onBackground: ColorProvider,
    val surface: ColorProvider,
    val onSurface: ColorProvider,
    val surfaceVariant: ColorProvider,
    val onSurfaceVariant: ColorProvider,
    val outline: ColorProvider,
    val accent: ColorProvider,
    val iconTint: ColorProvider,
    val inverseOnSurface: ColorProvider,
    val inverseSurface: ColorProvider,
    val inversePrimary: ColorProvider,
    val widgetBackground: ColorProvider,
    val textColor: ColorProvider,
)

/** The scheme that the nearest GlanceTheme provides (createColorScheme's outside any). */
object GlanceTheme {
    val colors: ColorScheme
        @Composable
        @ReadOnlyComposable
        get() = localColorScheme.current
}
