/*
 * Supplies one stateless Glance composable that the upcoming-class widget can show when there is
 * nothing to list, reading only the current theme's colours.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.size
import app.widgets.glance.GlanceTheme
import zalbevik.android.gradehelper.R

/** Written from TimetableUpcomingClassWidget's empty state: a 48 dp timetable picture in the theme's accent. */
@Composable
fun EmptyStateContent() {
    // With a null contentDescription, accessibility services treat the picture as decoration; the
    // tint filter recolours the drawable with the accent, so its own colours do not show.
    Image(
        provider = ImageProvider(R.drawable.empty_lessons),
        contentDescription = null,
        modifier = GlanceModifier.size(48.dp),
        colorFilter = ColorFilter.tint(GlanceTheme.colors.accent)
    )
}
