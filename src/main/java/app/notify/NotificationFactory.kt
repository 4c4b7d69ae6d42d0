/*
 * Builds the Android notifications for an agenda summary, a single agenda event and an upcoming
 * lesson, using channel "ch_agenda" or "ch_timetable". Each builder reads sound and vibrate from
 * NotificationSettings to compute default flags. Each also attaches a PendingIntent that opens
 * MainActivity with a navigation code in the "k_override_identifier" extra. The agenda and event
 * notifications share request code 1 with the same target, so under FLAG_UPDATE_CURRENT they
 * update one PendingIntent, while the lesson uses code 2. Only agendaNotification can return null.
 */
package app.notify

import android.app.Notification
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.livedata.DateFormatters
import app.navigation.NavigationIdentifier
import timetable.LessonTimeFormatter
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import java.text.MessageFormat
import java.time.LocalDate
import java.util.Locale

object NotificationFactory {
    fun agendaNotification(context: Context, events: List<RealmEvent>): Notification? {
        val settings = NotificationSettings(context)
        // Null means nothing to show; with showWhenEmpty on, an empty list still builds a
        // notification, just without the inbox style.
        if (!settings.showWhenEmpty && events.isEmpty()) return null

        // MessageFormat fills the first placeholder of the text_events pattern with the event
        // count, and this string serves as both title and summary.
        val singleLine = MessageFormat.format(context.resources.getString(R.string.text_events), events.size)
        val multiLine = NotificationCompat.InboxStyle()
            .setBigContentTitle(context.resources.getString(R.string.notification_agenda))
            .setSummaryText(singleLine)

        // Only the first five event titles are listed
        events.map { it.title }
            .take(5)
            .forEach { multiLine.addLine(it) }

        // Starts from lights plus sound; and-ing with the inverted sound bit clears only sound.
        // For example, sound off with vibrate on gives DEFAULT_LIGHTS or DEFAULT_VIBRATE.
        var defaultFlags = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND
        if (!settings.sound)
            defaultFlags = defaultFlags and Notification.DEFAULT_SOUND.inv()
        if (settings.vibrate)
            defaultFlags = defaultFlags or Notification.DEFAULT_VIBRATE

        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("k_override_identifier", NavigationIdentifier.AGENDA.code)
        }
        // FLAG_IMMUTABLE exists only from API 23 (M), hence the version check; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent with the same request code.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1, intent,
            if (SDK_INT >= Build.VERSION_CODES.M) {
                FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            } else {
                FLAG_UPDATE_CURRENT
            }
        )

        val builder = NotificationCompat.Builder(context, "ch_agenda")
            .setContentTitle(singleLine)
            .setContentText(context.getString(R.string.notification_agenda))
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setDefaults(defaultFlags)
            .setContentIntent(pendingIntent)
            .apply {
                // The expanded style is set only when there are events, so an empty summary shows
                // just the collapsed title and text.
                if (events.isNotEmpty()) setStyle(multiLine)
            }

        return builder.build()
    }

    fun eventNotification(context: Context, event: RealmEvent): Notification {
        val settings = NotificationSettings(context)
        var defaultFlags = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND
        if (!settings.sound)
            defaultFlags = defaultFlags and Notification.DEFAULT_SOUND.inv()
        if (settings.vibrate)
            defaultFlags = defaultFlags or Notification.DEFAULT_VIBRATE

        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("k_override_identifier", NavigationIdentifier.AGENDA.code)
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            1, intent,
            if (SDK_INT >= Build.VERSION_CODES.M) {
                FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            } else {
                FLAG_UPDATE_CURRENT
            }
        )

        val eventTitle = event.title
        // Dates in the current year drop the year. An event later this year shows day and month
        // only, while one next January also shows the year.
        val eventDate = when {
            event.date.year == LocalDate.now().year -> DateFormatters.getDayMonthFormatter(MyApplication.getLocale(context))
            else -> DateFormatters.getDayMonthYearFormatter(MyApplication.getLocale(context))
        }.format(event.date)

        // This when has no else branch, so it relies on Reminder, Homework and Exam covering every
        // RealmEvent. A subject name, when present, goes before the date with a bullet separator.
        val text = when (event) {
            is Reminder -> eventDate
            is Homework -> event.subject?.name?.let { it + "  •  " + eventDate } ?: eventDate
            is Exam -> event.subject?.name?.let { it + "  •  " + eventDate } ?: eventDate
        }

        val builder = NotificationCompat.Builder(context, "ch_agenda")
            .setContentTitle(eventTitle)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setDefaults(defaultFlags)
            .setContentIntent(pendingIntent)

        return builder.build()
    }

    fun timetableNotification(context: Context, lesson: Lesson, startTime: Long, endTime: Long): Notification {
        val builder = NotificationCompat.Builder(context, "ch_timetable")

        val resources = context.resources

        // Falls back from subject name to lesson title to an empty string, so the title resource
        // always gets an argument.
        val titleTemplate = lesson.subject?.name ?: lesson.title ?: ""
        val title = resources.getString(R.string.daily_plan_notify, titleTemplate)
        var subtitle = LessonTimeFormatter.formatTimeRange(
            context, startTime, endTime, null, null, Timetable.Granularity.HOUR, Locale.getDefault()
        )
        // A null or blank room leaves the time range unchanged; otherwise a range R with room
        // "B12" becomes "R, B12".
        lesson.room?.takeIf { it.isNotBlank() }?.let {
            subtitle = String.format("%s, %s", subtitle, it)
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("k_override_identifier", NavigationIdentifier.TIMETABLE.code)
        }
        // Request code 2 keeps this PendingIntent apart from the agenda ones, so updating one does
        // not overwrite the other's navigation extra.
        val pendingIntent = PendingIntent.getActivity(
            context,
            2, intent,
            if (SDK_INT >= Build.VERSION_CODES.M) {
                FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            } else {
                FLAG_UPDATE_CURRENT
            }
        )

        val settings = NotificationSettings(context)
        var defaultFlags = Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND
        if (!settings.sound)
            defaultFlags = defaultFlags and Notification.DEFAULT_SOUND.inv()
        if (settings.vibrate)
            defaultFlags = defaultFlags or Notification.DEFAULT_VIBRATE

        return builder
            .setContentTitle(title)
            .setContentText(subtitle)
            .setSmallIcon(R.drawable.ic_alarm)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setDefaults(defaultFlags)
            .build()
    }
}
