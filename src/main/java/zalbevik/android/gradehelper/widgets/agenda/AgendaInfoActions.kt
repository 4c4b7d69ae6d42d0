package zalbevik.android.gradehelper.widgets.agenda

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/**
 * Written from AgendaWidget's callers: the unavailable layout's button restarts the periodic refresh (its first
 * run is at once, as AgendaToggleAction does); the top bar's reload icon loads the agenda once, showing the
 * loading state first.
 */
class AgendaInfoUpdateAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        AgendaWorker.schedulePeriodic(context, true)
    }
}

class AgendaInfoReloadOnceAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        AgendaWorker.enqueueRefresh(context, forceRefresh = true)
    }
}

/** The same two for AgendaWeekWidget, on AgendaWeekWorker. */
class AgendaWeekInfoUpdateAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        AgendaWeekWorker.schedulePeriodicWork(context, true)
    }
}

class AgendaWeekInfoReloadOnceAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        AgendaWeekWorker.enqueueOneTimeWork(context, forceRefresh = true)
    }
}
