package zalbevik.android.gradehelper.widgets.upcoming

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Written from TimetableUpcomingClassWidget's update icon and unavailable layout: loads the next classes once. */
class UpdateInfoAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        TimetableUpcomingClassWorker.enqueueOneTime(context)
    }
}
