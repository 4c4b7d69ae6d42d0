/*
 * Connects the upcoming-class widget to the system widget host, starting its 30-minute refresh
 * worker when the first instance is placed and cancelling that periodic work once the last
 * instance is removed.
 */
package zalbevik.android.gradehelper.widgets.upcoming

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TimetableUpcomingClassReceiver : GlanceAppWidgetReceiver() {

    private val delegate: GlanceAppWidget = TimetableUpcomingClassWidget()

    override val glanceAppWidget: GlanceAppWidget
        get() = delegate

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        TimetableUpcomingClassWorker.cancelWork(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        TimetableUpcomingClassWorker.enqueuePeriodic(context)
    }
}
