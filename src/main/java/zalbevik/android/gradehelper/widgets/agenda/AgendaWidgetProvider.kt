/*
 * Ties the agenda widget to its refresh work. AgendaWorker's periodic schedule starts when the
 * first agenda widget is added and is cancelled when the last one is removed.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class AgendaWidgetProvider : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = AgendaWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)

        AgendaWorker.schedulePeriodic(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        AgendaWorker.cancelRefresh(context)
    }

}
