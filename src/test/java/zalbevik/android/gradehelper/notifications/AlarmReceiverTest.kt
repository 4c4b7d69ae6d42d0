/*
 * Stores a planner, a timetable with one lesson occurrence, a homework and a reminder for the
 * coming days, then waits for the app to schedule agenda, timetable and remind-at alarms in the
 * shadow AlarmManager. Each of those alarms is fired once, and the test expects three
 * notifications. It checks them by channel id, title and text.
 */
package zalbevik.android.gradehelper.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import app.notify.Category
import app.notify.NotificationSettings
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
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/** The alarms set from the stored planner fire AlarmReceiver, which posts the agenda, remind-at and lesson notifications. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AlarmReceiverTest {
    /**
     * Lazy, so the app starts only when the test first touches it.
     */
    private val app: MyApplication by lazy { startApp() }

    /**
     * Up to 150 polls, each idling the main looper by 100 ms and sleeping 100 ms. It returns as
     * soon as check passes, and otherwise a final check fails with "timed out".
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(150) { if (check()) return; ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        assertTrue("timed out", check())
    }

    @Test
    fun firedAlarmsPostAgendaReminderAndLessonNotifications() = runBlocking {
        // The TIMETABLE category is switched on before any data is stored, so that a timetable
        // alarm is expected to be scheduled.
        NotificationSettings(app).setCategoryEnabled(Category.TIMETABLE, true)
        val planner = Planner("p1", "School", null)
        app.plannerRepository.insertPlanner(planner)
        // The selected planner and timetable ids are set alongside the data, so the scheduled
        // alarms are expected to come from these.
        app.plannerRepository.setSelectedPlannerId("p1")
        // Tomorrow keeps every alarm in the future, whatever time of day the test runs.
        val tomorrow = LocalDate.now().plusDays(1)
        val timetable = Timetable("tt1", planner, "Main", 0, Timetable.Granularity.HOUR, 8, null,
            Timetable.TimetableType.WEEKLY, null, null, 1, tomorrow, 0, mutableMapOf(), 0, tomorrow, mutableListOf())
        app.timetableRepository.insertTimetable(timetable)
        app.timetableRepository.setSelectedTimetableId("tt1")
        app.lessonRepository.insertLesson(Lesson("l1", timetable, null, "Maths", 0, "R2", null, null, null, null))
        app.lessonOccurrenceRepository.insertLessonOccurrences(listOf(
            LessonOccurrence("o1", "l1", tomorrow, 0, 0, 510, 555, null, null, false, null, null)))
        // Homework due tomorrow feeds the agenda; the reminder is due the day after but carries a
        // remind-at of tomorrow at 12:00.
        app.eventRepository.insertItems(listOf(
            Homework("h1", planner, null, "Essay", tomorrow, null, false, null, null, null, null, null),
            Reminder("r1", planner, "Return books", tomorrow.plusDays(1), null, null, 0, false, null,
                listOf(EventRemindAt(tomorrow, LocalTime.of(12, 0))), null, null)))

        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Matches an alarm by the action of the Intent saved in its PendingIntent, the package's
        // notifications prefix plus kind; null if none is scheduled yet.
        fun alarm(kind: String) = alarmManager.scheduledAlarms
            .firstOrNull { shadowOf(it.operation).savedIntent.action == "zalbevik.android.gradehelper.notifications.$kind" }
        waitFor { alarm("agenda") != null && alarm("timetable") != null && alarm("event_remind_at") != null }
        // The timetable alarm must trigger at 8:15 tomorrow in the device zone, fifteen minutes
        // before the 8:30 start that the notification text shows.
        assertEquals(LocalDateTime.of(tomorrow, LocalTime.of(8, 15)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            alarm("timetable")!!.triggerAtMs)
        listOf("agenda", "timetable", "event_remind_at").forEach { alarmManager.fireAlarm(alarm(it)!!) }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.size == 3 }
        // Keys are channelId:title and values are the text; associate keeps the last entry if two
        // notifications share a key.
        val posted = notifications.allNotifications.associate {
            it.channelId + ":" + it.extras.getCharSequence(Notification.EXTRA_TITLE) to
                it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }
        // The reminder's agenda notification is titled with the reminder's own title.
        assertEquals("Return books", posted.keys.single { it.startsWith("ch_agenda:Return") }.substringAfter(":"))
        // The agenda summary's title begins with "1 event".
        assertTrue(posted.keys.any { it.startsWith("ch_agenda:1 event") })
        // Exactly one notification carries text lines, and its lines are just the homework title.
        assertEquals(setOf("Essay"), notifications.allNotifications.mapNotNull {
            it.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.map(CharSequence::toString)?.toSet() }.single())
        val lessonText = posted["ch_timetable:Next: Maths"]!!
        // The start time is allowed with or without a leading zero, since its format depends on
        // the device's time settings.
        assertTrue(lessonText, lessonText.startsWith("8:30") || lessonText.startsWith("08:30"))
        // The lesson text ends with the room after a comma.
        assertTrue(lessonText.endsWith(", R2"))
    }
}
