/*
 * Collects the choices made while setting up a new timetable and turns them into a stored
 * timetable. Each setting lives in a private MutableLiveData with a read-only LiveData view that
 * the UI observes, and the select and set methods update them. typeAndInterval and summary combine
 * several settings for display, and summary also takes the holidays of the selected planner.
 * insertTimetable reads the current values, builds a Timetable and saves it through the
 * collaborative or the local repository, chosen by the collaborative flag.
 * loadCollaborativeTimetable only has an id to invite to after a collaborative save has succeeded.
 */
package app.billing

import android.app.Application
import android.graphics.Color
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import app.livedata.combine2
import app.livedata.combine4
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.presentation.timetable.dialog.TimetableSetupSchedulingFragment
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

class TimetableSetupViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val holidayRepository: HolidayRepository,
) : AndroidViewModel(application) {

    private val planners = plannerRepository.selectedPlannerIdPref
    /**
     * Despite its name, this emits the holidays of the selected planner. switchMap drops the
     * previous planner's query whenever the id changes.
     */
    private val selectedPlanner = planners.switchMap { plannerId ->
        holidayRepository.observeHolidays(plannerId)
    }
    /**
     * Resolved once at construction, and every timetable created here gets this same title.
     */
    private val title = application.getString(R.string.event_subject_schedule_timetable)
    private val accentColor = MutableLiveData(
        ContextCompat.getColor(application, R.color.colorPrimary)
    )

    /**
     * Set only by a collaborative insert. It stays null after a local save or after a
     * collaborative insert that returns null.
     */
    private var savedTimetableId: String? = null
    /**
     * Read when insertTimetable runs, so it must be set before saving.
     */
    var collaborative = false

    /**
     * Captured once when the view model is created, and used as the default weekly start date and
     * shift start day.
     */
    private val today = LocalDate.now()

    // Type / Interval
    private val _type = MutableLiveData(TimetableSetupSchedulingFragment.getDefaultType())
    val type: LiveData<Timetable.TimetableType> get() = _type
    private val _interval = MutableLiveData(1)
    val interval: LiveData<Int> get() = _interval
    /**
     * Weekly and biweekly both use the WEEKLY type and differ only in interval, 1 or 2. Both also
     * reset the start offset to 0.
     */
    fun selectWeeklyType() {
        _type.value = Timetable.TimetableType.WEEKLY
        _interval.value = 1
        _startOffset.value = 0
    }
    fun selectBiweeklyType() {
        _type.value = Timetable.TimetableType.WEEKLY
        _interval.value = 2
        _startOffset.value = 0
    }
    /**
     * Leaves interval and offset untouched. insertTimetable ignores them for SHIFT and uses the
     * shift fields instead.
     */
    fun selectShiftType() {
        _type.value = Timetable.TimetableType.SHIFT
    }
    fun setInterval(value: Int) {
        _interval.value = value
    }

    // Start date / offset
    private val startDate = MutableLiveData(today)
    private val _startOffset = MutableLiveData(0)
    val startOffset: LiveData<Int> get() = _startOffset
    fun setStartOffset(value: Int) {
        _startOffset.value = value
    }

    // Days
    private val _days = MutableLiveData(Timetable.workingDays)
    val days: LiveData<List<DayOfWeek>> get() = _days
    /**
     * Stores a copy, so later changes to the caller's list do not reach the LiveData. These days
     * are saved only for SHIFT timetables.
     */
    fun setDays(days: List<DayOfWeek>) {
        _days.value = days.toList()
    }

    // Time format
    private val _timeFormat = MutableLiveData(Timetable.Granularity.HOUR)
    val timeFormat: LiveData<Timetable.Granularity> get() = _timeFormat
    fun setTimeFormat(timeFormat: Timetable.Granularity) {
        _timeFormat.value = timeFormat
    }

    // Start hour
    private val _startHour = MutableLiveData(12)
    val startHour: LiveData<Int> get() = _startHour
    /**
     * No range check here. insertTimetable raises values below 1 to 1, so 0 is saved as 1 and the
     * default 12 stays 12.
     */
    fun setStartHour(value: Int) {
        _startHour.value = value
    }

    // Shift length
    private val _shiftLength = MutableLiveData(6)
    val shiftLength: LiveData<Int> get() = _shiftLength
    fun setShiftLength(value: Int) {
        _shiftLength.value = value
    }

    // Shift start
    private val _shiftStartDay = MutableLiveData(today)
    val shiftStartDay: LiveData<LocalDate> get() = _shiftStartDay
    fun setShiftStartDay(startDay: LocalDate) {
        _shiftStartDay.value = startDay
    }

    /**
     * Returns null until a collaborative save has stored an id. After that it returns whatever the
     * repository's invitation call produces for that id.
     */
    suspend fun loadCollaborativeTimetable(): String? {
        return savedTimetableId?.let {
            collaborativeTimetableRepository.createInvitation(it)
        }
    }

    suspend fun getCurrentPlanner(): Planner? {
        return plannerRepository.getSelectedPlanner()
    }

    // Combine LiveData
    val typeAndInterval = _type.combine2(_interval) { timetableType, intervalValue ->
        if (timetableType != null && intervalValue != null) {
            // Yields a state only when both type and interval are non-null.
            TimetableTypeState(timetableType, intervalValue)
        } else {
            null
        }
    }
    /**
     * startDate never changes in this class, so new values here come from interval, offset or
     * holiday updates.
     */
    val summary = startDate.combine4(_interval, _startOffset, selectedPlanner) { date, intervalValue, offset, holidays ->
        ScheduleSettings(date, intervalValue, offset, holidays)
    }

    /**
     * Returns false without saving when no planner is selected or a required setting is null.
     * Exceptions from building or saving the timetable are logged and also give false.
     */
    suspend fun insertTimetable(): Boolean {
        val planner = getCurrentPlanner() ?: return false
        val type = type.value ?: return false
        val granularity = timeFormat.value ?: return false
        val hour = startHour.value ?: return false
        val color = accentColor.value ?: Color.DKGRAY

        // Defaults for the fields that the chosen type does not use. They are still passed to
        // Timetable, so a SHIFT timetable records interval 1, today and offset 0.
        var interval = 1
        var startDate = today
        var startOffset = 0
        var shiftLength = 6
        var shiftStartDay = today
        // Working days as DayOfWeek numbers, 1 for Monday through 7 for Sunday. WEEKLY timetables
        // keep this default.
        var days = Timetable.workingDays.map { it.value }

        // Type-specific parameters
        when (type) {
            Timetable.TimetableType.WEEKLY -> {
                // The this. prefix is needed because the local variables shadow the LiveData
                // properties.
                interval = this.interval.value ?: return false
                startDate = this.startDate.value ?: return false
                startOffset = this.startOffset.value ?: return false
            }

            Timetable.TimetableType.SHIFT -> {
                shiftLength = this.shiftLength.value ?: return false
                shiftStartDay = this.shiftStartDay.value ?: return false
                days = this.days.value?.map { it.value } ?: return false
            }

            else -> {}
        }

        return try {
            // A new random id is made on each call, so calling insertTimetable twice creates two
            // timetables.
            val timetableId = UUID.randomUUID().toString()
            val timetable = Timetable(
                timetableId,
                planner,
                title,
                color,
                granularity,
                hour.coerceAtLeast(1),
                LocalDateTime.now(),
                type,
                null,
                null,
                interval,
                startDate,
                startOffset,
                mutableMapOf(),
                shiftLength,
                shiftStartDay,
                days.toMutableList()
            )

            // Success on either path means the repository returned a non-null id. Only the
            // collaborative id is kept, for later invitations.
            if (collaborative) {
                savedTimetableId = collaborativeTimetableRepository
                    .insertTimetable(CollaborativeTimetable(timetable))
                savedTimetableId != null
            } else {
                val id = timetableRepository.insertTimetable(timetable)
                id != null
            }
        } catch (e: Exception) {
            Log.e("TimetableSetupActivity", "Failed to insert timetable", e)
            false
        }
    }

    companion object
}
