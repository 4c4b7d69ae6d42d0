/*
 * Holds the editable state of one timetable's detail screen and writes it back through the
 * repositories. loadTimetable looks the timetable up by planner and id, falls back to the
 * collaborative repository, and copies its fields into separate LiveData holders. The setters
 * change only those holders, and saveTimetable copies them back onto the timetable object.
 * Collaborative timetables also expose their roles and cached users as flows. All holders are set
 * with value, so every method that writes them must run on the main thread.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.errors.ErrorCode2 as ErrorCode
import app.livedata.combine4
import app.repository.CollaborativeRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.data.disk.db.FirebaseUserDatabase
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import java.time.DateTimeException
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timetable.LessonTimeFormatter

/**
 * Holders start empty until loadTimetable succeeds, so the getters can emit nothing and
 * saveTimetable returns false before then.
 */
class EntityDetailViewModel(application: Application, private val plannerRepository: PlannerRepository, private val timetableRepository: TimetableRepository, private val collaborativeTimetableRepository: CollaborativeRepository, private val holidayRepository: HolidayRepository) : AndroidViewModel(application) {
    private val userDao = FirebaseUserDatabase.getDatabase(application).userDao()

    private val plannerIdFlow = plannerRepository.selectedPlannerIdPref
    private val currentTimetable = MutableLiveData<Timetable>()
    /**
     * switchMap re-subscribes to the holidays of whichever planner id is selected, dropping the
     * previous planner's source.
     */
    private val plannerHolidays = plannerIdFlow.switchMap { holidayRepository.observeHolidays(it) }

    private val timetableName = MutableLiveData<String>()

    private val selectedPeriod = MutableLiveData<Int>()
    private val timetableType = MutableLiveData<Timetable.TimetableType>()
    private val periodType = MutableLiveData<Timetable.Granularity>()
    private val startDate = MutableLiveData<LocalDate?>()
    private val endDate = MutableLiveData<LocalDate?>()
    private val weekCount = MutableLiveData<Int>()
    private val rotationStartDate = MutableLiveData<LocalDate>()
    private val rotationOffset = MutableLiveData<Int>()
    private val weekNames = MutableLiveData<Map<Int, String>>()
    private val shiftCount = MutableLiveData<Int>()
    private val startDay = MutableLiveData<LocalDate>()
    private val daysOfWeek = MutableLiveData<List<DayOfWeek>>()
    private val periodCount = MutableLiveData<Int>()

    /**
     * Emits a new summary whenever the rotation start, week count, rotation offset or holiday list
     * changes.
     */
    private val timetableSummary: LiveData<ScheduleSettings> = rotationStartDate.combine4(weekCount, rotationOffset, plannerHolidays) { startDate, numberOfWeeks, startWeek, holidays ->
        ScheduleSettings(startDate, numberOfWeeks, startWeek, holidays)
    }

    // Follows the current timetable and emits the roles of its collaborative copy
    @OptIn(ExperimentalCoroutinesApi::class)
    private val collaborativeUsersFlow = currentTimetable.asFlow()
        .flatMapLatest { collaborativeTimetableRepository.observeTimetable(it.id) }
        .map { it?.roles }

    /**
     * Keys the cached users by id so a role entry can be matched to its user; if two users share
     * an id, associateBy keeps the last one.
     */
    private val collaborativeTimetablesFlow = userDao.observeAll()
        .map { users -> users.associateBy { it.id } }

    private fun applyTimetableFields(timetable: Timetable) {
        timetableName.value = timetable.title
        selectedPeriod.value = timetable.color
        timetableType.value = timetable.scheduling
        periodType.value = timetable.timeFormat
        startDate.value = timetable.startDate
        endDate.value = timetable.endDate
        weekCount.value = timetable.numberOfWeeks
        rotationStartDate.value = timetable.startWeekDate
        rotationOffset.value = timetable.startWeek
        weekNames.value = timetable.weekNamesByIndexOfWeek
        shiftCount.value = timetable.shiftNumberOfDays
        startDay.value = timetable.shiftStartDay
        // DayOfWeek.of throws for numbers outside 1..7, and such entries are dropped instead of
        // failing the load. For example, [1, 9, 3] becomes [MONDAY, WEDNESDAY].
        daysOfWeek.value = timetable.shiftDaysOfWeek.mapNotNull {
            try {
                DayOfWeek.of(it)
            } catch (error: DateTimeException) {
                error.printStackTrace()
                null
            }
        }
        periodCount.value = timetable.numberOfPeriods
    }

    /**
     * Fetches only the role holders missing from the local user table and inserts them, so already
     * cached users are not fetched again.
     */
    private suspend fun removeUnknownUsersAsync(timetable: CollaborativeTimetable) {
        val validIds = userDao.getAll().map { it.id }
        val unknownTimetableUserIds = timetable.roles.keys.filterNot { it in validIds }
        val users = collaborativeTimetableRepository.fetchMembers(timetable.id, unknownTimetableUserIds)
        userDao.insertAll(users)
    }

    /**
     * Runs on viewModelScope, whose main dispatcher lets the holders be set directly. Without a
     * selected planner nothing loads.
     */
    fun loadTimetable(timetableId: String): Job = viewModelScope.launch {
        val currentPlanner = plannerRepository.getSelectedPlanner() ?: return@launch
        val timetable = timetableRepository.getTimetable(currentPlanner.id, timetableId)
        // Both sources are queried before the choice is made. A result from timetableRepository
        // wins, and the collaborative result is used only when that one is null.
        val collaborativeDeferred = collaborativeTimetableRepository.getTimetable(timetableId)

        (timetable ?: collaborativeDeferred)?.let { timetable ->
            currentTimetable.value = timetable
            applyTimetableFields(timetable)
            if (timetable is CollaborativeTimetable) {
                removeUnknownUsersAsync(timetable)
            }
        }
    }

    /**
     * Fails with ERROR_TIMETABLE_NOT_FOUND when nothing is loaded or the collaborative repository
     * has no such timetable; otherwise it returns the result of quitTimetable.
     */
    suspend fun removeCollaborativeTimetable(): ErrorCode? {
        val timetableId = currentTimetable.value?.id ?: return ErrorCode.ERROR_TIMETABLE_NOT_FOUND
        collaborativeTimetableRepository.getTimetable(timetableId) ?: return ErrorCode.ERROR_TIMETABLE_NOT_FOUND
        return collaborativeTimetableRepository.quitTimetable(timetableId)
    }

    fun setSelectedPeriod(pos: Int) { selectedPeriod.value = pos }

    /**
     * Shifts rotationOffset so that the coming week with the requested index becomes the next in
     * the count. It returns without change if any needed holder is empty or the index is out of
     * range. The range check also stops a zero week count from reaching the modulo.
     */
    suspend fun selectNextPeriodDay(index: Int) {
        val totalPeriodCount = weekCount.value ?: return
        val currentRotationStart = rotationStartDate.value ?: return
        val offset = rotationOffset.value ?: return
        val plannerId = plannerIdFlow.value ?: return

        if (index < 0 || index >= totalPeriodCount) return

        val holidays = holidayRepository.getHolidaysForPlanner(plannerId)
        val start = LessonTimeFormatter.getStartOfWeek(getApplication<Application>())
        val today = LocalDate.now()
        var result = 0
        // Looks up to 520 weeks ahead for the first week that falls on the requested index
        for (d in 0L until 520L) {
            // Weeks whose computed index lies outside 0 until totalPeriodCount are not counted in
            // result.
            val weekIdx = LessonTimeFormatter.computeWeekOfPeriod(today.plusWeeks(d), currentRotationStart, offset, totalPeriodCount, start, holidays)
            if (weekIdx == index) {
                // Example: with two weeks, offset 0, this week at index 1 and index 0 requested,
                // week 0 is counted and week 1 matches, so the offset becomes (0 + 1) % 2 = 1. If
                // no match is found in 520 weeks, the offset stays as it was.
                rotationOffset.value = (offset + result) % totalPeriodCount
                break
            }
            if (weekIdx in 0 until totalPeriodCount) result++
        }
    }
    fun setEndDate(localDate: LocalDate?) { endDate.value = localDate }
    fun setPeriodCount(value: Int) { periodCount.value = value }
    fun setWeekCount(count: Int) { weekCount.value = count }
    /**
     * Stores a copy, so later changes to the caller's list do not reach the holder.
     */
    fun setDaysOfWeek(daysOfWeek: List<DayOfWeek>) { this.daysOfWeek.value = daysOfWeek.toList() }
    fun setShiftCount(count: Int) { shiftCount.value = count }
    fun setStartDay(startDay: LocalDate) { this.startDay.value = startDay }
    fun setStartDate(localDate: LocalDate?) { startDate.value = localDate }

    fun setWeekNamesByIndexOfWeek(weekNamesByIndexOfWeek: Map<Int, String>) {
        // Copies the map for the same reason as setDaysOfWeek.
        weekNames.value = weekNamesByIndexOfWeek.toMap()
    }

    /**
     * Returns false when nothing is loaded or the name is blank. Otherwise it changes the loaded
     * timetable object in place before persisting it, so observers holding that object see the new
     * values even if persisting fails.
     */
    suspend fun saveTimetable(timetableName: String): Boolean =
        currentTimetable.value?.let { timetable ->
            if (timetableName.isBlank()) return false
            timetable.title = timetableName
            // An empty holder leaves the existing property unchanged; the start and end dates are
            // the exception and are always copied, including null.
            selectedPeriod.value?.let { timetable.color = it }
            timetable.startDate = startDate.value
            timetable.endDate = endDate.value

            // Scheduling
            when (timetable.scheduling) {
                // Only fields of the timetable's own scheduling type are written. Pending changes
                // for the other type are dropped.
                Timetable.TimetableType.WEEKLY -> {
                    weekCount.value?.let { newWeekCount ->
                        timetable.numberOfWeeks = newWeekCount
                    }
                    rotationOffset.value?.let {
                        timetable.startWeek = it
                    }

                    // This filter runs after numberOfWeeks has been updated. For example, with 2
                    // weeks, {0:"A", 1:"B", 2:"C"} is saved as {0:"A", 1:"B"}.
                    weekNames.value?.let { newWeekNames ->
                        timetable.weekNamesByIndexOfWeek = newWeekNames.filter { it.key in 0 until timetable.numberOfWeeks }.toMutableMap()
                    }
                }
                Timetable.TimetableType.SHIFT -> {
                    shiftCount.value?.let { newShiftCount ->
                        timetable.shiftNumberOfDays = newShiftCount
                    }
                    startDay.value?.let {
                        timetable.shiftStartDay = it
                    }
                    daysOfWeek.value?.let { newDaysOfWeek ->
                        timetable.shiftDaysOfWeek = newDaysOfWeek.map { it.value }.toMutableList()
                    }
                }
                else -> {}
            }

            when (timetable.timeFormat) { // Granularity
                Timetable.Granularity.PERIOD -> {
                    periodCount.value?.let { newPeriodCount ->
                        timetable.numberOfPeriods = newPeriodCount
                    }
                }
                else -> {}
            }

            // The save result is the Boolean returned by whichever repository owns the timetable.
            if (timetable is CollaborativeTimetable) {
                collaborativeTimetableRepository.updateTimetable(timetable)
            } else {
                timetableRepository.isTimetableSynced(timetable)
            }
        } ?: false

    /**
     * Replaces only currentTimetable. The editable holders keep their values, so unsaved edits
     * survive a refresh.
     */
    suspend fun refreshCurrentTimetable() {
        val selectedPlannerId = plannerRepository.getSelectedPlanner()?.id ?: return
        val timetableId = currentTimetable.value?.id ?: return

        val timetableDeferred = timetableRepository.getTimetable(selectedPlannerId, timetableId)
        val collaborativeDeferred = collaborativeTimetableRepository.getTimetable(timetableId)

        (timetableDeferred ?: collaborativeDeferred)?.let { timetable ->
            currentTimetable.value = timetable
        }
    }

    /**
     * Returns null on success. The local repository is tried first, and the collaborative one is
     * used only when the local lookup returns null.
     */
    suspend fun deleteCurrentTimetable(): ErrorCode? {
        val plannerId = plannerRepository.getSelectedPlanner()?.id ?: return ErrorCode.ERROR_UNKNOWN
        val timetableId = currentTimetable.value?.id ?: return ErrorCode.ERROR_TIMETABLE_NOT_FOUND

        val timetable = timetableRepository.getTimetable(plannerId, timetableId)
        if (timetable == null) {
            val collaborativeTimetable = collaborativeTimetableRepository.getTimetable(timetableId)
                ?: return ErrorCode.ERROR_TIMETABLE_NOT_FOUND
            return collaborativeTimetableRepository.deleteTimetable(collaborativeTimetable.id)
        }
        // Maps the Boolean result of deleteTimetable to null or ERROR_UNKNOWN.
        return if (timetableRepository.deleteTimetable(plannerId, timetable.id)) null else ErrorCode.ERROR_UNKNOWN
    }

    /**
     * Passes the current timetable id and userId to deleteMember and returns its error code, or
     * ERROR_TIMETABLE_NOT_FOUND when nothing is loaded.
     */
    suspend fun updateCollaborativeName(userId: String): ErrorCode? {
        val timetableId = currentTimetable.value?.id ?: return ErrorCode.ERROR_TIMETABLE_NOT_FOUND
        return collaborativeTimetableRepository.deleteMember(timetableId, userId)
    }

    fun getTimetableSummary(): LiveData<ScheduleSettings> = timetableSummary
    fun getCurrentTimetableLive(): LiveData<Timetable> = currentTimetable
    fun getTimetableNameData(): LiveData<String> = timetableName
    fun getSelectedPeriod(): LiveData<Int> = selectedPeriod
    fun getTimetableTypeData(): LiveData<Timetable.TimetableType> = timetableType
    fun getPeriodTypeData(): LiveData<Timetable.Granularity> = periodType
    fun getWeekNamesData(): LiveData<Map<Int, String>> = weekNames
    fun getShiftCount(): LiveData<Int> = shiftCount
    fun getStartDay(): LiveData<LocalDate> = startDay
    fun getDaysOfWeek(): LiveData<List<DayOfWeek>> = daysOfWeek
    fun getPeriodCount(): LiveData<Int> = periodCount
    fun getWeekCount(): LiveData<Int> = weekCount
    fun getEndDate(): LiveData<LocalDate?> = endDate
    fun getStartDate(): LiveData<LocalDate?> = startDate
    /**
     * Each call builds a new mapped LiveData, so observers should keep the returned instance
     * rather than call this again.
     */
    fun getCollaborativeFlag(): LiveData<Boolean> = currentTimetable.map { it is CollaborativeTimetable }
    fun getCollaborativeUsersFlow() = collaborativeUsersFlow
    fun getCollaborativeTimetablesFlow() = collaborativeTimetablesFlow
}
