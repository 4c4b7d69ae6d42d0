/*
 * Holds one editable lesson occurrence for an editing screen and derives the LiveData that the
 * screen observes from it. The selected planner and the selected timetable preference are combined
 * into a PlannerSelection, which drives both a local timetable lookup and a collaborative
 * timetable stream; activeTimetable prefers the local one. Each setter reads editableOccurrence,
 * changes it, and writes it back so that observers fire. Time, date and index setters post a fresh
 * copy, while the pattern and recurrence setters mutate the current instance in place. The init
 * block seeds a default occurrence from preferences before any setter can run, and keeps the
 * interval labels in step with the pattern's separation count.
 */
package app.billing

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import timetable.LessonTimeFormatter
import app.livedata.combine2
import app.livedata.combine3
import app.livedata.toMinuteOfDay
import preferences.AppPreferences
import app.repository.CollaborativeRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.RecurringPattern.RecurringType
import zalbevik.android.gradehelper.realm.Timetable
import kotlinx.coroutines.launch
import java.text.MessageFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeParseException
import java.util.UUID
import zalbevik.android.gradehelper.R

class LessonOccurrenceViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository
) : AndroidViewModel(application) {

    companion object

    /**
     * Supplies the default start time and duration that createDefaultOccurrence reads.
     */
    private val preferences: SharedPreferences = AppPreferences.getPreferences(application)

    /**
     * Set to false by createDefaultOccurrence and to true by startEditing; nothing outside this
     * class can read it.
     */
    private val isSaving = MutableLiveData(false)
    private val planners = plannerRepository.selectedPlannerIdPref
    private val timetables = timetableRepository.selectedTimetableIdPref
    /**
     * switchMap drops the previous planner source and observes a new one each time the selected id
     * changes.
     */
    private val selectedPlanner = planners.switchMap { id -> plannerRepository.getPlannerLiveById(id) }
    /**
     * The selected timetable preference value is carried as the subject of the selection, next to
     * the resolved planner.
     */
    private val plannerSelection = combine2(selectedPlanner, timetables, ::PlannerSelection)
    /**
     * A local timetable is observed only when both a planner id and a subject are present;
     * otherwise the lambda returns null and no source is attached.
     */
    private val plannerTimetable = plannerSelection.switchMap { selection ->
        val plannerId = selection.planner?.id
        val subject = selection.subject
        if (plannerId == null || subject == null) {
            return@switchMap null
        }
        timetableRepository.getTimetableLive(plannerId, subject)
    }
    /**
     * The collaborative Flow is turned into LiveData per subject, and a null subject attaches no
     * source.
     */
    private val collaborativeTimetable = plannerSelection.switchMap { selection ->
        selection.subject?.let { collaborativeTimetableRepository.observeTimetable(it).asLiveData() }
    }

    /**
     * The single occurrence that every setter edits; init fills it straight away, and setters
     * still tolerate null through safe calls.
     */
    private val editableOccurrence = MutableLiveData<LessonOccurrence?>()

    /**
     * Rebuilt by the collector in init, and read back by setIntervalLabel to map a label to its
     * type.
     */
    private val intervalLabelsData = MutableLiveData<Map<RecurringType, String>>()

    val intervalLabels: LiveData<Map<RecurringType, String>>
        get() = intervalLabelsData

    val occurrenceLiveData: LiveData<LessonOccurrence?> = editableOccurrence

    /**
     * A local timetable always wins, and the collaborative one is used only when the local value
     * is null.
     */
    val activeTimetable = combine2(
        plannerTimetable,
        collaborativeTimetable
    ) { timetable: Timetable?, collaborative: CollaborativeTimetable? -> timetable ?: collaborative }

    /**
     * Null when there is no occurrence, which makes patternState emit null.
     */
    private val occurrenceFlag = occurrenceLiveData.map { it?.isRecurring }

    /**
     * Emits null until both a timetable and the recurring flag are known, so observers can treat
     * null as not ready.
     */
    val patternState = combine3(
        activeTimetable,
        occurrenceFlag,
        occurrenceLiveData,
    ) { timetable, occurrenceFlag, occurrence ->
        if (timetable == null || occurrenceFlag == null) return@combine3 null
        TimetableAndRecurringAndRecurringPattern(
            timetable,
            occurrenceFlag,
            occurrence?.recurringPattern,
        )
    }

    /**
     * Formats the occurrence's start fields, in minutes and in periods, with the timetable's time
     * format.
     */
    val endTimeState = combine2(
        activeTimetable,
        occurrenceLiveData
    ) { timetable, occurrence ->
        TimeFormatAndTime(
            timetable?.timeFormat,
            occurrence?.timeStartInMinutes,
            occurrence?.timeStartInPeriods,
        )
    }

    /**
     * Formats the occurrence's end fields, in minutes and in periods, with the timetable's time
     * format.
     */
    val startTimeState = combine2(
        activeTimetable,
        occurrenceLiveData
    ) { timetable, occurrence ->
        TimeFormatAndTime(
            timetable?.timeFormat,
            occurrence?.timeEndInMinutes,
            occurrence?.timeEndInPeriods,
        )
    }

    val occurrenceTimetable = combine2(
        activeTimetable,
        occurrenceLiveData,
        ::TimetableAndOccurrence
    )

    /**
     * createDefaultOccurrence runs first, so occurrenceLiveData already holds a value when the
     * label collector starts.
     */
    init {
        createDefaultOccurrence()
        // Rebuild the interval labels whenever the separation count changes
        viewModelScope.launch {
            // A missing pattern counts as 0, so the choice is 1; any non-zero count, for example
            // 2, gives choice 0. The choice fills the argument of each MessageFormat string
            // resource.
            occurrenceLiveData.map { it?.recurringPattern?.separationCount ?: 0 }
                .asFlow()
                .collect { separationCount ->
                    val choice = if (separationCount != 0) 0 else 1
                    intervalLabelsData.value = mapOf(
                        RecurringType.DAILY to MessageFormat.format(application.getString(R.string.recurring_type_daily), choice),
                        RecurringType.WEEKLY to MessageFormat.format(application.getString(R.string.recurring_type_weekly), choice),
                        RecurringType.MONTHLY to MessageFormat.format(application.getString(R.string.recurring_type_monthly), choice),
                        RecurringType.YEARLY to MessageFormat.format(application.getString(R.string.recurring_type_yearly), choice),
                    )
                }
        }
    }

    /**
     * The pattern is kept if one exists, but the value is reassigned either way so observers are
     * notified of the same instance.
     */
    fun setPatternIfAbsent(pattern: RecurringPattern) {
        val occurrence = editableOccurrence.value
        if (occurrence?.recurringPattern == null) {
            // If pattern is absent, we explicitly set the one that is provided
            occurrence?.recurringPattern = pattern
        }
        editableOccurrence.value = occurrence
    }

    /**
     * Does nothing to the data when there is no pattern, but still reposts the instance.
     */
    fun setInterval(interval: Int) {
        val occurrence = editableOccurrence.value
        occurrence?.recurringPattern?.separationCount = interval
        editableOccurrence.value = occurrence
    }

    /**
     * Finds the type by reverse lookup of its label, taking the last match if several share it. An
     * unknown label clears the pattern, and a known one reuses the existing pattern or builds one
     * from the type and 0.
     */
    fun setIntervalLabel(label: String) {
        val type = intervalLabelsData.value?.filterValues { it == label }?.keys?.lastOrNull()
        val occurrence = editableOccurrence.value
        if (type != null) {
            val pattern = occurrence?.recurringPattern ?: RecurringPattern(type, 0)
            pattern.recurringType = type
            occurrence?.recurringPattern = pattern
        }
        else {
            occurrence?.recurringPattern = null
        }
        editableOccurrence.value = occurrence
    }

    /**
     * Copying through LessonOccurrence(it) posts a new instance instead of mutating the observed
     * one.
     */
    fun setLessonIndex(index: Int) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.indexOfDay = index
        }
    }

    /**
     * Returns without change when no timetable is loaded. With numberOfWeeks 2, slot 1 is stored,
     * while slot 2 leaves indexOfWeek as is, although a copy is still posted.
     */
    fun setStartSlot(slot: Int) {
        val timetable = plannerTimetable.value ?: collaborativeTimetable.value ?: return
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            if (slot < timetable.numberOfWeeks) { // Check if the slot is in range
                this?.indexOfWeek = slot
            }
        }
    }

    /**
     * Moves the date back to its week's start day and then steps forward until the weekday matches
     * startDate, so only startDate's weekday is used. With a Monday week start, a Wednesday date
     * and a Friday startDate, it goes to Monday and then four days on to Friday.
     */
    fun setDateForWeekday(startDate: LocalDate) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let {
            val weekOfStart = LessonTimeFormatter.getStartOfWeek(getApplication<Application>())
            var dateAdjusted = it.date.with(weekOfStart.previousOrSameAdjuster)
            while (startDate.dayOfWeek != dateAdjusted.dayOfWeek) {
                dateAdjusted = dateAdjusted.plusDays(1)
            }
            LessonOccurrence(it).apply { this.date = dateAdjusted }
        }
    }

    /**
     * The end time shifts by the same amount to keep the duration. For start 540, end 600 and a
     * new start of 600, the difference is 60 and the end becomes 660. The end is left as is when
     * the result would fall outside 0 to LocalTime.MAX's minute of day.
     */
    fun setStartTime(time: Long) {
        val occurrence = editableOccurrence.value
        val timeDiff = occurrence?.timeStartInMinutes?.let { time - it }
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.timeStartInMinutes = time
            val timeEnd = this?.timeEndInMinutes
            if (timeEnd != null && timeDiff != null) {
                val endTime = timeEnd + timeDiff
                if (endTime >= 0L && endTime <= LocalTime.MAX.toMinuteOfDay()) {
                    this?.timeEndInMinutes = endTime
                }
            }
        }
    }

    /**
     * Only the end time changes; it is not compared with the start.
     */
    fun setEndTime(time: Long) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.timeEndInMinutes = time
        }
    }

    /**
     * Clears the end date in place, and has no effect without a pattern.
     */
    fun clearPatternEnd() {
        val occurrence = editableOccurrence.value
        occurrence?.recurringPattern?.endDate = null
        editableOccurrence.value = occurrence
    }

    /**
     * Writes the given index into timeStartInPeriods.
     */
    fun setStartPeriod(index: Int) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.timeStartInPeriods = index
        }
    }

    /**
     * Writes the given index into timeEndInPeriods.
     */
    fun setEndPeriod(index: Int) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.timeEndInPeriods = index
        }
    }

    fun setDate(date: LocalDate) {
        val occurrence = editableOccurrence.value
        editableOccurrence.value = occurrence?.let { LessonOccurrence(it) }.apply {
            this?.date = date
        }
    }

    /**
     * Takes the caller's instance as-is, without copying it, so later in-place setters change that
     * same object.
     */
    fun startEditing(occurrence: LessonOccurrence) {
        isSaving.value = true
        editableOccurrence.value = occurrence
    }

    fun setEnabled(enabled: Boolean) {
        val occurrence = editableOccurrence.value
        occurrence?.isRecurring = enabled
        editableOccurrence.value = occurrence
    }

    fun setPattern(pattern: RecurringPattern?) {
        val occurrence = editableOccurrence.value
        occurrence?.recurringPattern = pattern
        editableOccurrence.value = occurrence
    }

    /**
     * Sets the end date in place, and does nothing when there is no pattern.
     */
    fun setPatternEndDate(endDate: LocalDate) {
        val occurrence = editableOccurrence.value
        occurrence?.recurringPattern?.endDate = endDate
        editableOccurrence.value = occurrence
    }

    /**
     * Only weekly patterns are changed, and days are stored by their ISO number, 1 for Monday
     * through 7 for Sunday. For example {1, 3} with WEDNESDAY gives {1}, and removing the last day
     * leaves null.
     */
    fun toggleWeekday(dayOfWeek: DayOfWeek) {
        val occurrence = editableOccurrence.value
        if (occurrence != null) {
            val pattern = occurrence.recurringPattern

            if (pattern == null || pattern.recurringType != RecurringType.WEEKLY) {
                return
            }

            val daysOfWeek = pattern.daysOfWeek?.toMutableSet() ?: mutableSetOf()

            // If the day of week is already present, remove it, otherwise add it.
            if (!daysOfWeek.remove(dayOfWeek.value)) {
                daysOfWeek.add(dayOfWeek.value)
            }

            // An empty selection is stored as null.
            pattern.daysOfWeek = daysOfWeek.takeIf { it.isNotEmpty() }
        }
        editableOccurrence.value = occurrence
    }

    /**
     * Also called from init, it resets the saving flag and replaces any edit with a new occurrence
     * that has a random id, today's date and zero indices.
     */
    fun createDefaultOccurrence() {
        isSaving.value = false

        // Parse and validate the default start time
        val defaultStartTime = try {
            java.time.LocalTime.parse(
                preferences.getString("timetable_default_start_time", "")
            )
        } catch (e: DateTimeParseException) {
            Log.e("LessonOccurrenceBSFVM", "Failed to parse default start time", e)
            AppPreferences.defaultStartTime()
        }
        // For example, 08:00 gives 480 minutes, and a default duration of 60 gives an end of 540.
        val startTimeInMinutes = defaultStartTime.toMinuteOfDay()
            .coerceAtLeast(LocalTime.MIN.toMinuteOfDay())
            .coerceAtMost(LocalTime.MAX.toMinuteOfDay())

        // Validate the default duration preference
        val defaultDurationInMinutes = preferences.getInt("timetable_default_duration", 60)
            .coerceAtLeast(LocalTime.MIN.toMinuteOfDay())
            .coerceAtMost(LocalTime.MAX.toMinuteOfDay())

        // Calculate end time
        val endTimeInMinutes = startTimeInMinutes + defaultDurationInMinutes

        // A new occurrence starts without a recurring pattern.
        editableOccurrence.value = LessonOccurrence(
            UUID.randomUUID().toString(),
            null,
            LocalDate.now(),
            0,
            0,
            startTimeInMinutes.toLong(),
            endTimeInMinutes.toLong(),
            null,
            null,
            recurringPattern = null
        )
    }

    /**
     * Pairs the resolved planner with the selected timetable preference, which is used as the
     * subject in the lookups.
     */
    private class PlannerSelection(val planner: Planner?, val subject: String?)
}
