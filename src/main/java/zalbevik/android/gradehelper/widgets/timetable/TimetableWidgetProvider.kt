/*
 * Binds the home-screen widget host to the day timetable widget and ties that widget's background
 * refresh to its lifetime: the periodic worker is enqueued when the first instance is placed and
 * cancelled when the last is removed.
 */
package zalbevik.android.gradehelper.widgets.timetable

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import zalbevik.android.gradehelper.widgets.day.TimetableDayWidget
import zalbevik.android.gradehelper.widgets.day.TimetableDayWorker

class TimetableWidgetProvider : GlanceAppWidgetReceiver() {

    private val delegate: GlanceAppWidget = TimetableDayWidget()

    override val glanceAppWidget: GlanceAppWidget
        get() = delegate

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        TimetableDayWorker.cancel(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        TimetableDayWorker.enqueuePeriodic(context)
    }
}
