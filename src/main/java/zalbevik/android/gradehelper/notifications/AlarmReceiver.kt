/*
 * Turns alarm broadcasts into notifications. onReceive picks a handler by the intent action. Each
 * handler first checks a per-category setting, and the reminder and lesson handlers also read ids
 * from the intent extras. The handler then launches a coroutine on app.logger that waits a second,
 * opens a Realm from the app's database configuration and finds the selected planner through
 * PlannerRepository. On every normally returning path the coroutine closes the Realm before
 * posting anything through NotificationManager.
 */
package zalbevik.android.gradehelper.notifications

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.data.examQuery
import app.data.homeworkQuery
import app.data.lessonQuery
import app.data.plannerQuery
import app.data.reminderQuery
import app.data.timetableQuery
import app.notify.Category
import app.notify.NotificationFactory
import app.notify.NotificationSettings
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import io.realm.mongodb.sync.SyncConfiguration
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("AlarmReceiver", "Received intent with action: ${intent.action}")
        // An action matching none of the three strings falls through, so nothing is logged beyond
        // the line above and nothing is posted.
        when (intent.action){
            "zalbevik.android.gradehelper.notifications.event_remind_at" -> {
                showEventReminder(context, intent)
            }
            "zalbevik.android.gradehelper.notifications.agenda" -> {
                showAgendaNotification(context)
            }
            "zalbevik.android.gradehelper.notifications.timetable" -> {
                showTimetableNotification(context, intent)
            }
        }
    }

    /**
     * Collects the selected planner's events for the day after today. For example, a run on 10
     * March asks for 11 March.
     */
    private fun showAgendaNotification(context: Context){
        val notificationSettings = NotificationSettings(context)
        if(!notificationSettings.isEnabled(Category.AGENDA)){
            Log.w("AlarmReceiver", "Notification ignored: agenda notifications are disabled")
            return
        }

        val app = context.applicationContext as MyApplication
        // The database work runs in this coroutine, so onReceive returns right after launching it.
        app.logger.launch {
            // Short pause before opening the database
            delay(1000)

            val configuration = app.createDatabase().getRealm(context)
            val realm = Realm.getInstance(configuration)

            val plannerRepository = PlannerRepository(context, realm.plannerQuery())
            val eventRepository = EventRepository(context, realm.homeworkQuery(), realm.examQuery(), realm.reminderQuery())

            // A synced configuration reads selectedSyncedPlannerId, and any other configuration
            // reads selectedPlannerId, so the planner chosen depends on which kind of Realm was
            // opened.
            val plannerId = when(configuration){
                is SyncConfiguration -> plannerRepository.selectedSyncedPlannerId
                else -> plannerRepository.selectedPlannerId
            }
            val selectedPlanner = plannerRepository.getPlanner(plannerId)

            // If no planner is found, or it has no id, the list is empty instead of the handler
            // stopping, and the factory still gets called.
            val events = selectedPlanner?.id?.let {
                eventRepository.getItemsForDate(it, LocalDate.now().plusDays(1))
            }.orEmpty()

            realm.close()

            val notification = NotificationFactory.agendaNotification(context, events)
            // agendaNotification may return null, and then nothing is posted. Otherwise the fixed
            // id 1 means each new agenda replaces the one shown before.
            if (notification != null) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.notify(
                    1, notification
                )
            }
        }
    }

    /**
     * The event reminder is gated by the AGENDA category, the same setting as the daily agenda.
     */
    private fun showEventReminder(context: Context, intent: Intent){
        val notificationSettings = NotificationSettings(context)
        if(!notificationSettings.isEnabled(Category.AGENDA)){
            Log.w("AlarmReceiver", "Notification ignored: agenda notifications are disabled")
            return
        }

        // Any exception while reading the extras is treated the same as a missing event_id.
        val eventId = try {
            intent.extras?.getString("event_id")
        }
        catch (ex: Exception){
            null
        }

        if(eventId == null){
            Log.w("AlarmReceiver", "Received invalid request for event_remind_at notification: missing parameters")
            return
        }

        val app = context.applicationContext as MyApplication
        app.logger.launch {
            // Short pause before opening the database
            delay(1000)

            val configuration = app.createDatabase().getRealm(context)
            val realm = Realm.getInstance(configuration)

            val plannerRepository = PlannerRepository(context, realm.plannerQuery())
            val eventRepository = EventRepository(context, realm.homeworkQuery(), realm.examQuery(), realm.reminderQuery())

            val plannerId = when(configuration){
                is SyncConfiguration -> plannerRepository.selectedSyncedPlannerId
                else -> plannerRepository.selectedPlannerId
            }
            val selectedPlanner = plannerRepository.getPlanner(plannerId)
            // Each failed lookup below closes the Realm itself before leaving the coroutine,
            // because the close further down would not be reached.
            if(selectedPlanner == null){
                Log.w("AlarmReceiver", "Error while processing event_remind_at notification: selected planner could not be found.")
                realm.close()
                return@launch
            }

            // The event is looked up only within the selected planner, so an id that belongs to
            // another planner counts as invalid.
            val event = eventRepository.findItem(selectedPlanner.id, eventId)
            if(event == null){
                Log.w("AlarmReceiver", "Error while processing event_remind_at notification: event is invalid")
                realm.close()
                return@launch
            }
            realm.close()

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // The notification id is eventId.hashCode(), so a second reminder for the same event
            // replaces the first. Two event ids with equal hashes would also overwrite each other.
            notificationManager?.notify(eventId.hashCode(), NotificationFactory.eventNotification(context, event))
        }
    }

    private fun showTimetableNotification(context: Context, intent: Intent){
        val notificationSettings = NotificationSettings(context)
        // Lesson notifications have their own TIMETABLE setting, separate from the agenda and
        // reminder notifications.
        if(!notificationSettings.isEnabled(Category.TIMETABLE)){
            Log.d("AlarmReceiver", "Notification ignored: timetable notifications are disabled")
            return
        }

        val lessonId = try {
            intent.extras?.getString("lesson_id")
        }
        catch (ex: Exception){
            null
        }
        // Bundle.getLong gives 0 for a missing key, so the times become null only when the intent
        // has no extras at all. A missing start time is passed on as 0.
        val lessonStartTimeInMinutes = try {
            intent.extras?.getLong("lesson_start_time_in_minutes")
        }
        catch (ex: Exception){
            null
        }
        val lessonEndTimeInMinutes = try {
            intent.extras?.getLong("lesson_end_time_in_minutes")
        }
        catch (ex: Exception){
            null
        }

        // job holds the launched coroutine, or null when any of the three values is missing. It is
        // used only for the log check at the end.
        val job =
            if (lessonId != null && lessonStartTimeInMinutes != null && lessonEndTimeInMinutes != null) {
            Log.d(
                "AlarmReceiver",
                "Received request for timetable notification with lesson_id: $lessonId"
            )

            val app = context.applicationContext as MyApplication
            app.logger.launch {
                // Short pause before opening the database
                delay(1000)

                val configuration = app.createDatabase().getRealm(context)
                val realm = Realm.getInstance(configuration)

                val plannerRepository = PlannerRepository(context, realm.plannerQuery())
                val timetableRepository = TimetableRepository(context, realm.timetableQuery())
                val lessonRepository = CollaborativeLessonRepository(context, realm.lessonQuery())

                val plannerId = when (configuration) {
                    is SyncConfiguration -> plannerRepository.selectedSyncedPlannerId
                    else -> plannerRepository.selectedPlannerId
                }
                val selectedPlanner = plannerRepository.getPlanner(plannerId)
                if (selectedPlanner == null) {
                    Log.d(
                        "AlarmReceiver",
                        "Error while processing timetable notification: selected planner could not be found."
                    )
                    realm.close()
                    return@launch
                }

                // The timetable comes from the selected timetable id, looked up within the
                // selected planner, and the lesson must belong to that timetable.
                val timetable = timetableRepository.getTimetable(
                    selectedPlanner.id,
                    timetableRepository.selectedTimetableId
                )
                if (timetable == null) {
                    Log.d(
                        "AlarmReceiver",
                        "Error while processing timetable notification: selected timetable could not be found."
                    )
                    realm.close()
                    return@launch
                }

                val lesson = lessonRepository.findLesson(timetable.id, lessonId)
                if (lesson == null) {
                    Log.d(
                        "AlarmReceiver",
                        "Error while processing timetable notification: lesson is invalid"
                    )
                    realm.close()
                    return@launch
                }
                realm.close()

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // The notification id is lessonId.hashCode(), so a new alarm for the same lesson
                // replaces the earlier notification.
                notificationManager?.notify(
                    lessonId.hashCode(),
                    NotificationFactory.timetableNotification(
                        context,
                        lesson,
                        lessonStartTimeInMinutes,
                        lessonEndTimeInMinutes
                    )
                )
            }
        }
        else null

        if(job == null){
            Log.w("AlarmReceiver", "Received invalid request for timetable notification: missing parameters")
        }
    }

    companion object
}
