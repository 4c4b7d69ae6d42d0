/*
 * Holds an empty RowScope composable, so invoking it through content(scope) draws nothing.
 */
package widgets.agenda.compose

import androidx.compose.runtime.Composable
import androidx.glance.layout.RowScope

public object AgendaWeekWidgetLambda3 {
  public val lambda1: @Composable() RowScope.() -> Unit = @Composable {
  }

  @Composable
  public fun content(scope: RowScope) {
    lambda1.invoke(scope)
  }
}
