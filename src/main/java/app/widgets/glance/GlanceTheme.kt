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
import zalbevik.android.gradehelper.R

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
                ColorProvider(R.color.widget_accent),
                ColorProvider(R.color.widget_icon_tint),
                ColorProvider(R.color.glance_on_surface_inverse),
                ColorProvider(R.color.glance_surface_inverse),
                ColorProvider(R.color.glance_primary_inverse),
                ColorProvider(R.color.widget_background),
                ColorProvider(R.color.widget_text_color)
            )
        }
        else -> {
            // Every value here is a resource ColorProvider, resolved against the context when a
            // colour is read rather than fixed at creation.
            ColorScheme(
                ColorProvider(R.color.glance_primary),
                ColorProvider(R.color.glance_on_primary),
                ColorProvider(R.color.glance_primary_container),
                ColorProvider(R.color.glance_on_primary_container),
                ColorProvider(R.color.glance_secondary),
                ColorProvider(R.color.glance_on_secondary),
                ColorProvider(R.color.glance_secondary_container),
                ColorProvider(R.color.glance_on_secondary_container),
                ColorProvider(R.color.glance_tertiary),
                ColorProvider(R.color.glance_on_tertiary),
                ColorProvider(R.color.glance_tertiary_container),
                ColorProvider(R.color.glance_on_tertiary_container),
                ColorProvider(R.color.glance_error),
                ColorProvider(R.color.glance_error_container),
                ColorProvider(R.color.glance_on_error),
                ColorProvider(R.color.glance_on_error_container),
                ColorProvider(R.color.glance_background),
                ColorProvider(R.color.glance_on_background),
                ColorProvider(R.color.glance_surface),
                ColorProvider(R.color.glance_on_surface),
                ColorProvider(R.color.glance_surface_variant),
                ColorProvider(R.color.glance_on_surface_variant),
                ColorProvider(R.color.glance_outline),
                ColorProvider(R.color.widget_accent),
                ColorProvider(R.color.widget_icon_tint),
                ColorProvider(R.color.glance_on_surface_inverse),
                ColorProvider(R.color.glance_surface_inverse),
                ColorProvider(R.color.glance_primary_inverse),
                ColorProvider(R.color.widget_background),
                ColorProvider(R.color.widget_text_color)
            )
        }
    }
}
