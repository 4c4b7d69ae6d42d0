/*
 * Shows a centered fallback for the widget: a message above a button that runs whatever action the
 * caller passes in.
 */
package app.timetable.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.layout.Alignment
import androidx.glance.layout.padding
import androidx.glance.text.Text
import app.widgets.glance.AppWidgetColumn
import app.widgets.glance.stringResource
import zalbevik.android.gradehelper.R

@Composable
fun UnavailableLayout(onClick: Action) {
    AppWidgetColumn(
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 8 dp bottom padding is the only spacing between the message and the button.
        Text(
            text = stringResource(R.string.widget_unavailable_message),
            modifier = GlanceModifier.padding(bottom = 8.dp)
        )
        // onClick goes straight to the button, so the caller alone decides what a tap does.
        Button(text = stringResource(R.string.widget_unavailable_action), onClick = onClick)
    }
}
