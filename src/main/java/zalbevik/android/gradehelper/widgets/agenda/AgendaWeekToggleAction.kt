/*
 * Flips the done state of the tapped week-widget event. It then queues a one-time AgendaWeekWorker
 * run, which reloads the week info and redraws every week widget.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.dao.RealmDao

class AgendaWeekToggleAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val eventId = parameters.getOrDefault(eventIdKey, "")

        RealmDao.toggleDone(context, eventId)
        // This uses the KEEP policy, so a tap while a one-time run is still queued or running adds
        // no second run.
        AgendaWeekWorker.enqueueOneTimeWork(context)
    }

    companion object {

        val eventIdKey = ActionParameters.Key<String>("eventId")

    }

}
