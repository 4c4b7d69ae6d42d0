/*
 * Rebuilds app state from older stored data: it marks first setup as done when any planner names
 * exist, copies excluded days and schedule times from preferences into NotificationSettings, and
 * queues notification scheduling and the metadata migration. It then imports each legacy planner
 * database through LegacyDatabaseImporterWorker. The last-used planner goes first. The other
 * imports are enqueued only after that first request reaches a finished state, which a LiveData
 * observer watches for. With no planner names, the settings and both workers are still handled,
 * but no import runs.
 */
package zalbevik.android.gradehelper.update

import android.content.Context
import androidx.core.content.edit
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.lifecycle.Observer
import zalbevik.android.gradehelper.notifications.NotificationOneTimeSchedulerWorker
import zalbevik.android.gradehelper.workers.LegacyDatabaseImporterWorker
import planner.PlannerRepository
import preferences.AppPreferences
import app.notify.NotificationSettings
import java.time.DayOfWeek
import java.time.LocalTime
import java.util.Calendar

object LegacyImportScheduler {

    /**
     * Derives the planner name by cutting off the last ".db", so "math.db" gives "math"; a name
     * without ".db" is used whole. The legacy file is kept. The builder is returned so that each
     * caller builds its own request.
     */
    private fun buildRequest(dbName: String): OneTimeWorkRequest.Builder {
        val plannerName = dbName.substringBeforeLast(".db")
        val data = Data.Builder()
            .put("PLANNER_NAME", plannerName)
            .put("LEGACY_DB_NAME", dbName)
            .put("DELETE_LEGACY_DB", false)
            .build()

        return OneTimeWorkRequest.Builder(LegacyDatabaseImporterWorker::class.java).setInputData(data)
    }

    /**
     * Days are stored as strings of ISO day numbers (1 is Monday, 7 is Sunday). Entries that fail
     * to parse or fall out of range are logged and skipped. A missing preference gives an empty
     * list.
     */
    private fun loadExcludedDays(context: Context): List<DayOfWeek> {
        val prefs = AppPreferences.getPreferences(context)
        val days = prefs.getStringSet("pref_notifications_excluded_days", null)
        return if (days != null) {
            days.mapNotNull {
                try {
                    DayOfWeek.of(it.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        } else listOf()
    }

    /**
     * Entries are epoch-millisecond strings. Only hour and minute in the device time zone are
     * kept, and one Calendar is reused for every entry. Unparseable entries are logged and
     * skipped.
     */
    private fun loadScheduleTimes(context: Context): List<LocalTime> {
        val calendar = Calendar.getInstance()
        val prefs = AppPreferences.getPreferences(context)
        val times = prefs.getStringSet("pref_notifications_schedule", null)
        return if (times != null) {
            times.mapNotNull {
                try {
                    calendar.timeInMillis = it.toLong()
                    LocalTime.of(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        } else listOf()
    }

    fun rescheduleAll(context: Context) {
        val plannerNames = PlannerRepository.getPlannerNames(context, true)
        val lastUsedPlanner = PlannerRepository.getDefaultPlannerName(context)
        val prefs = AppPreferences.getPreferences(context)
        // True only when at least one planner name came back.
        prefs.edit {
            putBoolean("completed_first_setup", plannerNames.isNotEmpty())
        }

        val settings = NotificationSettings(context)
        // All seven days minus the excluded ones, so excluding "6" and "7" leaves Monday to
        // Friday.
        val activeDays = DayOfWeek.values().toMutableList()
        activeDays.removeAll(loadExcludedDays(context))
        settings.setDaysOfWeek(activeDays.toSet())
        settings.setScheduledTimes(loadScheduleTimes(context).toSet())

        NotificationOneTimeSchedulerWorker.enqueue(context)

        MetadataMigrationWorker.enqueue(context)

        // Moves the last-used planner to the front so it is imported first. If it isn't in the
        // list, the order stays the same and it isn't added. An empty list makes the method return
        // just below, after the work above is already queued.
        val mutablePlannerNames = plannerNames.toMutableList()
        if (lastUsedPlanner != null) {
            val wasPresent = mutablePlannerNames.remove(lastUsedPlanner)
            if (wasPresent) mutablePlannerNames.add(0, lastUsedPlanner)
        }

        // Process databases
        val workRequest = buildRequest(mutablePlannerNames.firstOrNull() ?: return).build()

        // observeForever has no lifecycle owner, so the observer removes itself once the first
        // import has finished.
        val workInfoLiveData = WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id)
        workInfoLiveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(workInfo: WorkInfo?) {
                when (workInfo?.state) {

                    // When this migration is over
                    WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                        workInfoLiveData.removeObserver(this)
                        // Queue the remaining workers
                        for (i in 1 until mutablePlannerNames.size) {
                            // The remaining imports are queued as separate requests with no order
                            // among them. They are queued whether the first one succeeded, failed
                            // or was cancelled.
                            val workerRequest = buildRequest(mutablePlannerNames[i])

                            WorkManager.getInstance(context)
                                .enqueue(workerRequest.build())
                        }
                    }

                    // Unfinished states and a null value are ignored, and the observer stays
                    // attached.
                    WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED, WorkInfo.State.RUNNING, null -> {
                        // Do nothing
                    }
                }
            }
        })

        // Run the worker
        WorkManager.getInstance(context).enqueue(workRequest)
    }
}
