/*
 * Ties the week widget to its background refresh. The periodic AgendaWeekWorker is scheduled when
 * the first week widget is placed and cancelled when the last one is removed.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class AgendaWeekWidgetProvider : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = AgendaWeekWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        // The default KEEP policy leaves an already scheduled periodic run untouched.
        AgendaWeekWorker.schedulePeriodicWork(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        AgendaWeekWorker.cancelWork(context)
    }
}
