/*
 * Hosts the combo timetable widget through Glance; its background refresh starts when the first
 * instance is placed and is cancelled when the last one is removed.
 */
package zalbevik.android.gradehelper.widgets.combo

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import widgets.combo.timetable.TimetableComboWidget

class TimetableComboReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = TimetableComboWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // With the default KEEP policy, a refresh schedule that is already queued is left as it
        // is.
        TimetableComboWorker.enqueuePeriodic(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        TimetableComboWorker.cancelWork(context)
    }
}
