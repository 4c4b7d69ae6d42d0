/*
 * Draws the agenda icon at 48 dp, tinted with the theme accent color and with no content
 * description. content() simply invokes the stored lambda, which AgendaWeekWidgetComposables
 * reaches through its fourth entry.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.size
import app.widgets.glance.GlanceTheme as WidgetTheme
import zalbevik.android.gradehelper.R

public object AgendaWeekWidgetLambda4 {
  public val lambda1: @Composable() () -> Unit = @Composable {
    // 2131230988 is a drawable resource id
    Image(provider = ImageProvider(R.drawable.ic_agenda), contentDescription = null, modifier = GlanceModifier.size(48.dp), colorFilter = ColorFilter.tint(WidgetTheme.colors.accent))
  }

  @Composable
  public fun content() {
    lambda1.invoke()
  }
}
