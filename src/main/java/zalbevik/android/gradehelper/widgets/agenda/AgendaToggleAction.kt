/*
 * Flips the done state of the tapped agenda event through RealmDao. It then calls
 * AgendaWorker.schedulePeriodic with its flag set to true.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import app.dao.RealmDao

class AgendaToggleAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val eventId = parameters.getOrDefault(eventIdKey, "")

        RealmDao.toggleDone(context, eventId)
        AgendaWorker.schedulePeriodic(context, true)
    }

    companion object {

        /**
         * The widget layout must attach the event id under this key when it builds the action.
         */
        val eventIdKey = ActionParameters.Key<String>("eventId")

    }

}
