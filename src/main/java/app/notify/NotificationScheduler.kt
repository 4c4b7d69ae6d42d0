/*
 * Plans reminder alarms for the next 14 days and hands each one to AlarmScheduler. reschedule
 * passes the work to a single-thread executor, which cancels any job still waiting in
 * pendingFutures and queues a fresh scheduleAll one second later on a one-thread scheduler. A
 * burst of calls therefore ends in one run with the newest lists. scheduleAll first cancels the
 * agenda, timetable and event-reminder intents, then schedules agenda alarms from the chosen
 * weekdays and times, lesson alarms moved earlier by the lead minutes, and per-event reminders.
 * Every alarm gets a new request code and an AlarmReceiver intent whose action names its category.
 */
package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.notifications.AlarmReceiver
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.floor

/**
 * Schedules notification alarms for Agenda and Timetable reminders.
 */
object NotificationScheduler {

    /**
     * scheduleDelayed runs only here, so all reads and writes of pendingFutures happen on this one
     * thread, one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * A separate one-thread pool runs the delayed scheduleAll jobs, so two runs never overlap.
     */
    private val scheduler = ScheduledThreadPoolExecutor(1)
    private val pendingFutures = mutableListOf<ScheduledFuture<*>>()

    /**
     * Reschedules all notification alarms on a background thread.
     */
    fun reschedule(
        context: Context,
        events: List<RealmEvent>,
        lessons: List<Lesson>,
        holidays: List<Holiday>,
    ) {
        executor.submit {
            scheduleDelayed(context, lessons, holidays, events)
        }
    }

    /**
     * Cancels any pending rescheduling and schedules all notification alarms
     * after a 1-second delay, so that rapid successive calls are coalesced.
     */
    private fun scheduleDelayed(
        context: Context,
        lessons: List<Lesson>,
        holidays: List<Holiday>,
        events: List<RealmEvent>,
    ) {
        // cancel(false) drops a job that has not started but lets a running scheduleAll finish.
        pendingFutures.forEach { it.cancel(false) }
        pendingFutures.clear()

        // Example: calls at 0 ms and 400 ms; the second call cancels the first job, so scheduleAll
        // runs once, at about 1400 ms, with the second call's lists.
        val future = scheduler.schedule(
            {
                scheduleAll(context, lessons, holidays, events)
            },
            1000L,
            TimeUnit.MILLISECONDS
        )

        pendingFutures.add(future)
    }

    /**
     * Cancels the existing alarms and schedules all notification alarms again.
     */
    private fun scheduleAll(
        context: Context,
        lessons: List<Lesson>,
        holidays: List<Holiday>,
        events: List<RealmEvent>,
    ) {
        val settings = NotificationSettings(context)

        // Cancelling comes before scheduling so the new run starts from a cleared state. Each
        // cancel builds an intent carrying only its category action, with no extras.
        cancelAgenda(context)
        cancelTimetable(context)
        cancelEventReminders(context)

        scheduleAgendaAlarms(context, settings)
        scheduleTimetableAlarms(context, lessons, holidays, settings)
        scheduleEventReminders(context, events, settings)
    }

    /**
     * Creates the notification channels on Android O and later.
     */
    fun createNotificationChannels(context: Context) {
        // Notification channels exist only from API 26. If the service is not a
        // NotificationManager, the cast yields null and no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            manager?.createNotificationChannels(listOf(
                NotificationChannel(
                    "ch_agenda",
                    context.resources.getString(R.string.label_agenda),
                    NotificationManager.IMPORTANCE_HIGH
                ),
                NotificationChannel(
                    "ch_timetable",
                    context.resources.getString(R.string.label_timetable),
                    NotificationManager.IMPORTANCE_HIGH
                )
            ))
        }
    }

    private fun scheduleAgendaAlarms(context: Context, settings: NotificationSettings) {
        if (!settings.isEnabled(Category.AGENDA)) return

        val daysOfWeek = settings.getDaysOfWeek()
        val timesOfDay = settings.getTimesOfDay()
        // now is read once, so the 14-day window (today plus 13 days) and the past-time check use
        // the same moment.
        val now = LocalDateTime.now()

        (0 until 14L)
            .map { now.plusDays(it).toLocalDate() }
            .filter { it.dayOfWeek in daysOfWeek }
            .forEach { date ->
                timesOfDay.forEach { time ->
                    val scheduledTime = LocalDateTime.of(date, time)
                    // Times already passed today are skipped. At 10:00 with times 08:00 and 18:00,
                    // today yields only 18:00, and each later matching day yields both.
                    if (now.isBefore(scheduledTime)) {
                        Log.i("NotificationManager", "[agenda] scheduled at: $scheduledTime")
                        val intent = agendaIntent(context)
                        // Each alarm takes its own request code from
                        // AlarmScheduler.nextRequestCode, since all agenda intents are otherwise
                        // alike.
                        val requestCode = AlarmScheduler.nextRequestCode(context)
                        AlarmScheduler.schedule(context, intent, requestCode, scheduledTime)
                    }
                }
            }
    }

    private fun scheduleTimetableAlarms(
        context: Context,
        lessons: List<Lesson>,
        holidays: List<Holiday>,
        settings: NotificationSettings,
    ) {
        if (!settings.isEnabled(Category.TIMETABLE)) return

        // The timetable comes from the first lesson; with no lessons nothing is scheduled.
        val timetable = lessons.firstOrNull()?.timetable ?: return

        val now = LocalDateTime.now()

        val weekStart = LessonTimeFormatter.getStartOfWeek(context)
        val minutesBefore = settings.getLeadMinutes()

        (0 until 14L)
            .map { now.plusDays(it).toLocalDate() }
            .forEach { date ->
                LessonTimeFormatter
                    .getLessonsForDate(
                        lessons,
                        date,
                        timetable,
                        holidays,
                        weekStart
                    )
                    .forEach {
                        // The start is a minute of the day: 510 gives 08:30, and a lead of 10
                        // minutes gives 08:20.
                        val time = (it.getStartMinutes()
                            ?.let { x -> x.toLong().toDouble() }
                            ?.let { x ->
                                try {
                                    // A start of 1500 minutes gives hour 25, and a negative start
                                    // gives hour -1. LocalTime.of throws for both, the catch turns
                                    // this into null, and that lesson is skipped.
                                    LocalTime.of(
                                        floor(x / 60.0).toInt(),
                                        floor(x % 60.0).toInt()
                                    ).minusMinutes(minutesBefore)
                                } catch (e: DateTimeException) {
                                    null
                                }
                            }
                        ) ?: return@forEach

                        // The lead-shifted time is joined to the lesson's own date, and only
                        // moments after now are scheduled.
                        val scheduledTime = LocalDateTime.of(date, time)
                        if (now.isBefore(scheduledTime)) {
                            Log.i(
                                "NotificationManager",
                                "[lesson] scheduled at: $scheduledTime"
                            )
                            val intent = lessonIntent(context, it)
                            val requestCode = AlarmScheduler.nextRequestCode(context)
                            AlarmScheduler.schedule(
                                context, intent, requestCode, scheduledTime
                            )
                        }
                    }
            }
    }

    private fun scheduleEventReminders(
        context: Context,
        events: List<RealmEvent>,
        settings: NotificationSettings,
    ) {
        // Event reminders follow the agenda switch rather than a category of their own.
        if (!settings.isEnabled(Category.AGENDA)) return

        val defaultTime = LocalTime.of(9, 0)
        val now = LocalDateTime.now()
        val until = now.plusDays(14L)

        events.forEach { event ->
            event.remindAtList.orEmpty().forEach { remind ->
                val date = remind.date ?: return@forEach
                val time = remind.time ?: defaultTime

                val scheduledTime = LocalDateTime.of(date, time)
                // Both ends are inclusive: a reminder at exactly now, or exactly 14 days later, is
                // still scheduled.
                if (scheduledTime.isBefore(now) || scheduledTime.isAfter(until)) return@forEach

                Log.i(
                    "NotificationManager",
                    "[event_remind_at] scheduled at: $scheduledTime"
                )
                val intent = eventReminderIntent(context, event)
                val requestCode = AlarmScheduler.nextRequestCode(context)
                AlarmScheduler.schedule(
                    context, intent, requestCode, scheduledTime
                )
            }
        }
    }

    private fun cancelAgenda(context: Context) {
        AlarmScheduler.cancel(context, agendaIntent(context))
    }

    private fun cancelTimetable(context: Context) {
        AlarmScheduler.cancel(context, timetableIntent(context))
    }

    private fun cancelEventReminders(context: Context) {
        AlarmScheduler.cancel(context, eventReminderIntent(context))
    }

    private fun agendaIntent(context: Context) =
        Intent(context, AlarmReceiver::class.java).apply {
            action = "zalbevik.android.gradehelper.notifications.agenda"
        }

    private fun timetableIntent(context: Context) =
        Intent(context, AlarmReceiver::class.java).apply {
            action = "zalbevik.android.gradehelper.notifications.timetable"
        }

    /**
     * event defaults to null so that cancelEventReminders can build the bare action intent with no
     * event_id extra.
     */
    private fun eventReminderIntent(
        context: Context,
        event: RealmEvent? = null
    ) =
        Intent(context, AlarmReceiver::class.java).apply {
            action = "zalbevik.android.gradehelper.notifications.event_remind_at"

            event?.let {
                putExtra("event_id", it.id)
            }
        }

    private fun lessonIntent(
        context: Context,
        lesson: LessonWithOccurrenceIdAndDate,
    ) =
        Intent(context, AlarmReceiver::class.java).apply {
            // Lesson alarms reuse the timetable action and add the lesson id. Start and end
            // minutes are added as Long extras, and each is left out when it is null.
            action = "zalbevik.android.gradehelper.notifications.timetable"

            putExtra("lesson_id", lesson.lesson.id)
            lesson.getStartMinutes()?.let {
                putExtra(
                    "lesson_start_time_in_minutes",
                    it.toLong()
                )
            }
            lesson.getEndMinutes()?.let {
                putExtra(
                    "lesson_end_time_in_minutes",
                    it.toLong()
                )
            }
        }
}
