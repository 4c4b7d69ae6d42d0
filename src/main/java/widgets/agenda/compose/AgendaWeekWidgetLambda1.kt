/*
 * Shows a circular progress indicator tinted with the widget theme's accent color, exposed through
 * content().
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.glance.appwidget.CircularProgressIndicator
import app.widgets.glance.GlanceTheme as WidgetTheme

public object AgendaWeekWidgetLambda1 {
  public val lambda1: @Composable() () -> Unit = @Composable {
    CircularProgressIndicator(color = WidgetTheme.colors.accent)
  }

  @Composable
  public fun content() {
    lambda1.invoke()
  }
}
