/*
 * Checks that saving a reminder makes the app schedule a remind-at alarm and an agenda alarm in
 * the shadow AlarmManager. After the scheduling work has finished and every alarm has been
 * cancelled, an ACTION_TIME_CHANGED broadcast has to bring back the same remind-at time.
 */
package zalbevik.android.gradehelper.notifications

import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLooper
import zalbevik.android.gradehelper.realm.EventRemindAt
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/** Saving an event runs NotificationOneTimeSchedulerWorker, whose alarms reach AlarmManager; a clock change sets them again. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NotificationSchedulingTest {
    private val app: MyApplication by lazy { startApp() }
    /**
     * A shadow over the app's AlarmManager, so scheduledAlarms lists what the app has set.
     */
    private val alarmManager by lazy { shadowOf(app.getSystemService(AlarmManager::class.java)) }

    /**
     * Trigger times of only the remind-at alarms, told apart by the action of their saved Intent.
     */
    private fun remindAtTimes() = alarmManager.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == "zalbevik.android.gradehelper.notifications.event_remind_at" }
        .map { it.triggerAtMs }

    /**
     * Up to 100 polls of idling the main looper and sleeping 100 ms, about ten seconds, before the
     * final check fails with "timed out".
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(100) { if (check()) return; ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        assertTrue("timed out", check())
    }

    @Test
    fun savingAnEventAndAClockChangeScheduleItsAlarms() = runBlocking {
        val planner = Planner("p1", "School", null)
        app.plannerRepository.insertPlanner(planner)
        app.plannerRepository.setSelectedPlannerId("p1")
        // Two days ahead keeps the 10:00 remind-at in the future at any time of day.
        val day = LocalDate.now().plusDays(2)
        // The expected trigger, 10:00 on that day in the device zone, in epoch milliseconds.
        val remindAt = LocalDateTime.of(day, LocalTime.of(10, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        app.eventRepository.insertItems(listOf(Reminder("r1", planner, "Return books", day, null, null, 0, false, null,
            listOf(EventRemindAt(day, LocalTime.of(10, 0))), null, null)))
        waitFor { remindAtTimes().isNotEmpty() }
        // The list must hold exactly one remind-at alarm, at that time.
        assertEquals(listOf(remindAt), remindAtTimes())
        assertTrue(alarmManager.scheduledAlarms.any {
            shadowOf(it.operation).savedIntent.action == "zalbevik.android.gradehelper.notifications.agenda"
        })

        // A run still going would keep the clock change's request out (KEEP) after the alarms are cleared.
        waitFor { WorkManager.getInstance(app).getWorkInfosForUniqueWork(
            "zalbevik.android.gradehelper.NotificationOneTimeSchedulerWorker").get().all { it.state.isFinished } }
        // Each alarm is cancelled through the real AlarmManager by its PendingIntent, so the list
        // is empty and any alarm seen afterwards comes from the broadcast.
        alarmManager.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
        // The clock-change broadcast has to set the same remind-at alarm again, at the same
        // trigger time as before.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        waitFor { remindAtTimes().isNotEmpty() }
        assertEquals(listOf(remindAt), remindAtTimes())
    }
}
