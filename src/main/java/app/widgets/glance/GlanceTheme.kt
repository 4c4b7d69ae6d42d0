/*
 * Builds the widget colour scheme and shares it through a static composition local that
 * GlanceTheme can override for a subtree. With no provider, the local's factory calls
 * createColorScheme, so composables outside any GlanceTheme still get a scheme. GlanceTheme takes
 * a scheme, defaulting to GlanceTheme.colors, and provides it only to its content.
 * createColorScheme chooses the colour source by API level each time it runs.
 */
package app.widgets.glance

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.glance.color.DynamicThemeColorProviders
import androidx.glance.unit.ColorProvider

/**
 * Static local: providing a new scheme recomposes the whole provided subtree instead of tracking
 * individual readers, which fits a value that rarely changes.
 */
internal val localColorScheme = staticCompositionLocalOf { createColorScheme() }

/**
 * Provides [colors] to the Glance composables in [content].
 */
@Composable
fun GlanceTheme(
    colors: ColorScheme = GlanceTheme.colors,
    content: @Composable () -> Unit
) {
    // The override lasts only while content runs; code outside this call keeps whatever scheme was
    // provided above it.
    CompositionLocalProvider(
        localColorScheme provides colors
    ) {
        content()
    }
}

/**
 * ColorScheme takes 30 positional colours in both branches. The first 23 differ by API level, and
 * the last 7 are the same resource colours in each branch, so order must match the constructor
 * exactly.
 */
fun createColorScheme(): ColorScheme {
    // Dynamic system colours on API 31+, bundled resource colours on older versions.
    return when {
        // The first 23 positional values come from the with receiver's properties; the 7 resource
        // colours after them repeat the else branch.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> with(DynamicThemeColorProviders) {
            ColorScheme(
                primary, onPrimary, primaryContainer, onPrimaryContainer, secondary, onSecondary,
                secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer,
                onTertiaryContainer, error, errorContainer, onError, onErrorContainer, background,
                onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, outline,
                ColorProvider(2131099915),
                ColorProvider(2131099917),
                ColorProvider(2131099900),
                ColorProvider(2131099911),
                ColorProvider(2131099907),
                ColorProvider(2131099916),
                ColorProvider(2131099918)
            )
        }
        else -> {
            // Every value here is a resource ColorProvider, resolved against the context when a
            // colour is read rather than fixed at creation.
            ColorScheme(
                ColorProvider(2131099905),
                ColorProvider(2131099895),
                ColorProvider(2131099906),
                ColorProvider(2131099896),
                ColorProvider(2131099908),
                ColorProvider(2131099897),
                ColorProvider(2131099909),
                ColorProvider(2131099898),
                ColorProvider(2131099913),
                ColorProvider(2131099902),
                ColorProvider(2131099914),
                ColorProvider(2131099903),
                ColorProvider(2131099890),
                ColorProvider(2131099891),
                ColorProvider(2131099893),
                ColorProvider(2131099894),
                ColorProvider(2131099889),
                ColorProvider(2131099892),
                ColorProvider(2131099910),
                ColorProvider(2131099899),
                ColorProvider(2131099912),
                ColorProvider(2131099901),
                ColorProvider(2131099904),
                ColorProvider(2131099915),
                ColorProvider(2131099917),
                ColorProvider(2131099900),
                ColorProvider(2131099911),
                ColorProvider(2131099907),
                ColorProvider(2131099916),
                ColorProvider(2131099918)
            )
        }
    }
}
