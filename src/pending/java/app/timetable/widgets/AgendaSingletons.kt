/*
 * Holds reusable composable lambdas for agenda widget pieces: a header with or without a trailing
 * gap, two small tinted icons and an empty row slot. Keeping them as vals of one object means
 * callers share a single lambda instance each.
 */
package app.timetable.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.layout.size
import widgetkit.AppTheme

object AgendaSingletons {
    /**
     * Has a ColumnScope receiver so it can be placed directly inside a column's content; it draws
     * the header, then an 8 dp gap.
     */
    val columnSpacer: @Composable ColumnScope.() -> Unit = {
        AgendaHeader()
        Spacer(GlanceModifier.height(8.dp))
    }
    val header: @Composable () -> Unit = {
        AgendaHeader()
    }
    /**
     * Loaded from a numeric drawable ID and tinted with the theme's iconTint; a null
     * contentDescription leaves it out of accessibility.
     */
    val icon: @Composable () -> Unit = {
        Image(
            provider = ImageProvider(2131230984),
            contentDescription = null,
            modifier = GlanceModifier.size(14.dp),
            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
        )
    }
    val secondIcon: @Composable () -> Unit = {
        Image(
            provider = ImageProvider(2131231087),
            contentDescription = null,
            modifier = GlanceModifier.size(14.dp),
            colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
        )
    }
    /**
     * A no-op for row slots that should render nothing.
     */
    val emptyLambda: @Composable RowScope.() -> Unit = {}
}
