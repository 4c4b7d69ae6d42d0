package zalbevik.android.gradehelper.widgets.day

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Written from TimetableDayWidget's unavailable layout: its button loads the day's lessons again, once. */
class UpdateInfoAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        TimetableDayWorker.enqueueOneTime(context)
    }
}
