package zalbevik.android.gradehelper

import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.work.impl.WorkManagerImpl
import app.notify.NotificationScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.shadows.ShadowPendingIntent

/**
 * On a device a new Application comes with a new process; under Robolectric the static fields of earlier tests
 * stay. Two of them reach the alarms that a test checks:
 * - WorkManager's instance: workers enqueued by an earlier test would go on running against that test's app and data.
 * - RealmManager's instance (one per process): it would hand this test's realm to the live data that earlier tests'
 *   view models still observe, and TimetableViewModel reschedules the notifications from every change it sees, with
 *   its own (earlier) Application. NotificationScheduler runs only the last of calls made within a second, so that
 *   pass, which sets its alarms on the earlier Application's AlarmManager, took the place of this test's.
 * startApp() cancels the earlier work and clears these and the app's other one-per-process instances before the app starts, as a new process would. Other tests met
 * the same: DriveBackupTest's workers came from an earlier Application's WorkManager, without its Drive worker factory,
 * and BillingDialogTest's purchase result went to FeatureFlags (one per process) of the earlier test's Application.
 * NotificationScheduler (one per process too) sets the alarms on its own threads a second after the last call: a pass
 * that an earlier test started near its end (CloudSyncTest's migration saves planners) ran on into the next test, after
 * Robolectric had cleared the pending intents, and left its agenda pending intents, which hold the earlier Application;
 * PendingIntent.getBroadcast then handed these back to the next test's scheduler, and its fired alarms reached
 * AlarmReceiver with the earlier Application (its preferences: no selected planner, no agenda notification). So an
 * earlier pass still waiting is dropped, one running is waited for, and the pending intents it made go with it.
 * Compose's main dispatcher (AndroidUiDispatcher.Main, one per process) posts itself to the main looper once and waits
 * for that message before it posts again; when an earlier test ended with the message queued, Robolectric dropped it
 * and the dispatcher stayed silent: no recomposition after a state change (AccountScreenTest's page kept showing the
 * sign-in view). The dropped message is posted again.
 */
fun freshProcess() {
    if (WorkManagerImpl.isInitialized()) runCatching { WorkManagerImpl.getInstance()?.cancelAllWork()?.result?.get() }
    fun <T> scheduler(field: String) =
        NotificationScheduler::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null) as T
    val pending = scheduler<MutableList<Future<*>>>("pendingFutures")
    scheduler<ExecutorService>("executor").submit { pending.forEach { it.cancel(false) }; pending.clear() }.get()
    scheduler<ExecutorService>("scheduler").submit {}.get()
    ShadowPendingIntent.reset()
    val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    fun <T> ui(field: String) = AndroidUiDispatcher::class.java.getDeclaredField(field).apply { isAccessible = true }.get(ui) as T
    val dispatch = ui<Any>("dispatchCallback")
    if (ui("scheduledTrampolineDispatch")) ui<Handler>("handler").post(dispatch as Runnable)
    if (ui("scheduledFrameDispatch")) ui<Choreographer>("choreographer").postFrameCallback(dispatch as Choreographer.FrameCallback)
    listOf("sDelegatedInstance", "sDefaultInstance").forEach {
        WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    singletons.forEach { (name, field) ->
        Class.forName(name).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    // Glance's sessions (one manager per process) name widgets by id, and ids start again in each test
    val sessions = Class.forName("androidx.glance.session.SessionManagerKt").getDeclaredField("GlanceSessionManager")
        .apply { isAccessible = true }.get(null)
    sessions.javaClass.getDeclaredField("mutex").apply { isAccessible = true }.set(sessions, kotlinx.coroutines.sync.Mutex())
    val scope = sessions.javaClass.getDeclaredField("scope").apply { isAccessible = true }.get(sessions)
    (scope.javaClass.getDeclaredField("sessions").apply { isAccessible = true }.get(scope) as MutableMap<*, *>).clear()
    // Glance's widget states (one map per process), by the same ids
    (androidx.glance.state.GlanceState::class.java.getDeclaredField("dataStores").apply { isAccessible = true }
        .get(null) as MutableMap<*, *>).clear()
    dataStoreDelegates.forEach { (name, field) ->
        val delegate = Class.forName(name).getDeclaredField(field).apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}

/** The app's one-per-process instances, each with its static field. */
private val singletons = listOf(
    "app.data.RealmManager" to "INSTANCE",
    "core.FeatureFlags" to "instance",
    "app.repository.AuthRepository" to "instance",
    "app.data.AppLifecycleObserver" to "instance",
    "billing.BillingRepository" to "instance",
    "zalbevik.android.gradehelper.data.disk.db.BillingDatabase" to "instance",
    "zalbevik.android.gradehelper.data.disk.db.FirebaseUserDatabase" to "instance",
    "store.PreferenceStore" to "instance",
    "cloud.CloudRepository" to "instance",
    "app.backend.ItemDataSource" to "instance",
    "androidx.glance.appwidget.GlanceAppWidgetManager" to "dataStoreSingleton",
    // The default view-model factory keeps the first Application: AndroidViewModels would get an earlier test's app
    "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory" to "_instance",
)

/**
 * The `by dataStore` delegates (one DataStore per process) of the widget states and of Glance's list of widgets:
 * each keeps the DataStore of the app that first asked, with that earlier test's files.
 */
private val dataStoreDelegates = listOf(
    "zalbevik.android.gradehelper.widgets.agenda.AgendaInfoStore" to "datastore\$delegate",
    "zalbevik.android.gradehelper.widgets.agenda.AgendaWeekInfoStore" to "datastore\$delegate",
    "zalbevik.android.gradehelper.widgets.day.TimetableDayInfoStore" to "datastore\$delegate",
    "zalbevik.android.gradehelper.widgets.upcoming.TimetableUpcomingDataStore" to "datastore\$delegate",
    "androidx.glance.appwidget.GlanceAppWidgetManager" to "appManagerDataStore\$delegate",
)
