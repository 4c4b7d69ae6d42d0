/*
 * Adds a 12 dp tall empty spacer as a lazy list item, giving vertical gap in the list.
 * content(scope) forwards the item scope to the lambda.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.lazy.LazyItemScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height

public object AgendaWidgetLambda4 {
  public val lambda1: @Composable() LazyItemScope.() -> Unit = @Composable {
    Spacer(modifier = GlanceModifier.height(12.dp))
  }

  @Composable
  public fun content(scope: LazyItemScope) {
    lambda1.invoke(scope)
  }
}
