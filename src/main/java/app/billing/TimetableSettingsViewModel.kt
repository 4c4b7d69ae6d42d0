/*
 * Exposes timetable display settings as LiveData read from the app's shared preferences, and
 * writes them back through setters that use the same keys. Several settings also have a read
 * method that queries preferences directly, with defaults that match the LiveData: 60 minutes for
 * duration, the default start time, and the numbered rotation schedule. Layout values are stored
 * as ints and rotation schedules as keys, and each falls back to a default on unknown input.
 * Planner timetables follow the selected planner id, and a remote config flag sets whether
 * collaborative timetables are allowed.
 */
package app.billing

import android.app.Application
import android.util.Log
import android.util.SparseArray
import androidx.annotation.StringRes
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.livedata.BooleanPrefLiveData
import app.livedata.IntPrefLiveData
import app.livedata.StringPrefLiveData
import preferences.AppPreferences
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import zalbevik.android.gradehelper.R
import java.time.LocalTime
import java.time.format.DateTimeParseException

class TimetableSettingsViewModel(
    application: Application,
    plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    collaborativeTimetableRepository: CollaborativeRepository,
) : AndroidViewModel(application) {
    private val preferences = AppPreferences.getPreferences(application)
    /**
     * Stores the string form of a LocalTime. The default is the default start time's own string,
     * so it parses back to that time.
     */
    private val defaultStartTime = StringPrefLiveData(
        preferences,
        "timetable_default_start_time",
        AppPreferences.defaultStartTime().toString()
    )
    val defaultDuration: LiveData<Int> = IntPrefLiveData(
        preferences,
        "timetable_default_duration",
        60
    )
    private val rotationSchedule = StringPrefLiveData(
        preferences,
        "timetable_rotation_schedule",
        "numbered"
    )

    // Triggered by changes of the stored key; the value itself is read back from preferences
    val rotationScheduleLive: LiveData<AppPreferences.RotationSchedule> = rotationSchedule.map {
        // An unknown or missing key maps to the default schedule, the same as in
        // readRotationSchedule.
        AppPreferences.RotationSchedule.fromKey(
            preferences.getString(
                "timetable_rotation_schedule",
                "numbered"
            ) ?: ""
        ) ?: AppPreferences.RotationSchedule.default
    }
    /**
     * Holds the raw int of a TimetableLayout, which timetableModeLive turns into the enum.
     */
    private val timetableMode = IntPrefLiveData(
        preferences,
        "timetable_mode",
        TimetableLayout.default.value
    )
    /**
     * Starts as false and changes only through updateCollaborativeAllowed.
     */
    private val collaborativeAllowed = MutableLiveData(false)

    val startOfWeek: LiveData<Int> = IntPrefLiveData(
        preferences,
        "calendar_start_of_week",
        0
    )
    val showLocation: LiveData<Boolean> = BooleanPrefLiveData(
        preferences,
        "timetable_show_location",
        true
    )
    val saturdayEnabled: LiveData<Boolean> = BooleanPrefLiveData(
        preferences,
        "saturdayEnabled",
        true
    )
    val sundayEnabled: LiveData<Boolean> = BooleanPrefLiveData(
        preferences,
        "sundayEnabled",
        true
    )

    /**
     * Each layout's value is the int stored under timetable_mode, so a stored setting maps back
     * only while these ints stay unchanged.
     */
    enum class TimetableLayout(val value: Int, @StringRes val titleRes: Int) {
        DAY(0, R.string.calendar_view_day),
        WEEK(1, R.string.calendar_view_week);

        companion object {
            /**
             * Built once from all entries, keyed by stored int. fromValue returns null for any int
             * without an entry, for example 2.
             */
            private val lookup = SparseArray<TimetableLayout>()

            val default = WEEK

            init {
                for (layout in entries)
                    lookup.put(layout.value, layout)
            }

            fun fromValue(value: Int) = lookup[value]
        }
    }

    /**
     * Switches to the timetables of the newly selected planner whenever the stored planner id
     * changes.
     */
    val lessonsForPlanner = plannerRepository.selectedPlannerIdPref.switchMap { plannerId ->
        timetableRepository.getTimetablesLive(plannerId)
    }

    val collaborativeTimetables = collaborativeTimetableRepository.getTimetablesFlow()

    val defaultTimetable: LiveData<String> = timetableRepository.selectedTimetableIdPref

    /**
     * A stored int with no layout, such as 5, falls back to WEEK. The getter builds a new mapped
     * LiveData on every access, so each caller gets its own instance.
     */
    val timetableModeLive: LiveData<TimetableLayout>
        get() = timetableMode.map {
            TimetableLayout.fromValue(it) ?: TimetableLayout.default
        }

    fun setLayout(layout: TimetableLayout) {
        // Writes the same key that timetableMode reads. The core-ktx edit block applies rather
        // than commits.
        preferences.edit {
            putInt("timetable_mode", layout.value)
        }
    }

    fun setRotationSchedule(value: AppPreferences.RotationSchedule) {
        preferences.edit {
            putString("timetable_rotation_schedule", value.key)
        }
    }

    fun setSaturdayEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean("saturdayEnabled", enabled)
        }
    }

    fun setShowLocation(enabled: Boolean) {
        preferences.edit {
            putBoolean("timetable_show_location", enabled)
        }
    }

    fun setSundayEnabled(enabled: Boolean) {
        preferences.edit {
            putBoolean("sundayEnabled", enabled)
        }
    }

    /**
     * Stored text that will not parse falls back to the default start time instead of throwing.
     * Like timetableModeLive, this builds a fresh LiveData on every access.
     */
    val defaultStartTimeLive get() = defaultStartTime.map {
        try {
            LocalTime.parse(it)
        } catch (e: DateTimeParseException) {
            AppPreferences.defaultStartTime()
        }
    }

    /**
     * Reads preferences directly rather than through defaultDuration, so it works without
     * observers. A missing key gives 60.
     */
    fun readDefaultDuration(): Int {
        return preferences.getInt(
            "timetable_default_duration",
            60
        )
    }

    /**
     * A missing key reads as the empty string, which fails to parse and so gives the default start
     * time.
     */
    fun readDefaultStartTime(): LocalTime {
        return try {
            LocalTime.parse(preferences.getString("timetable_default_start_time", ""))
        } catch (e: DateTimeParseException) {
            AppPreferences.defaultStartTime()
        }
    }

    fun readRotationSchedule(): AppPreferences.RotationSchedule {
        return AppPreferences.RotationSchedule.fromKey(
            preferences.getString(
                "timetable_rotation_schedule",
                "numbered"
            ) ?: ""
        ) ?: AppPreferences.RotationSchedule.default
    }

    /**
     * Any exception while reading the flag is logged and leaves the previous value in place, which
     * is false at first.
     */
    fun updateCollaborativeAllowed(remoteConfig: FirebaseRemoteConfig) {
        try {
            collaborativeAllowed.value =
                remoteConfig.getValue("allowCollaborativeTimetables").asBoolean()
        } catch (e: Exception) {
            Log.e("BillingDialogVM", "Could not parse allowCollaborativeTimetables.", e)
        }
    }

    fun setDefaultDuration(duration: Int) {
        preferences.edit {
            putInt("timetable_default_duration", duration)
        }
    }

    /**
     * Stored with LocalTime.toString, for example 08:30 becomes "08:30", which is the form
     * LocalTime.parse reads back in readDefaultStartTime and defaultStartTimeLive.
     */
    fun setDefaultStartTime(time: LocalTime) {
        preferences.edit {
            putString("timetable_default_start_time", time.toString())
        }
    }

    /**
     * The day int is stored as given, with no range check here.
     */
    fun setStartOfWeek(day: Int) {
        preferences.edit {
            putInt("calendar_start_of_week", day)
        }
    }
}
