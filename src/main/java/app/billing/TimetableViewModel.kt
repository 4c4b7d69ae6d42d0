/*
 * Exposes the selected planner, its timetable and its content as LiveData for screens, and keeps
 * the stored selections and reminders consistent with them. Selection preferences feed the
 * planner, and the planner drives the timetable, event, lesson and holiday sources through
 * switchMap chains. These chains are combined into null-guarded snapshots. Three coroutines
 * started in init collect those snapshots: one repairs a planner id missing from the list, one
 * repairs a timetable id that is no longer available, and one reschedules notifications. All work
 * is tied to viewModelScope, so it stops when the ViewModel is cleared.
 */
package app.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.livedata.combine2
import app.livedata.combine3
import app.navigation.NavigationIdentifier
import app.notify.NotificationScheduler
import app.repository.CollaborativeLessonRepository
import app.repository.CollaborativeRepository
import app.repository.EventRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.mongodb.sync.SyncConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class TimetableViewModel(
    application: Application,
    private val plannerRepository: PlannerRepository,
    private val eventRepository: EventRepository,
    private val timetableRepository: TimetableRepository,
    private val collaborativeTimetableRepository: CollaborativeRepository,
    private val lessonRepository: CollaborativeLessonRepository,
    private val holidayRepository: HolidayRepository
) : AndroidViewModel(application) {

    companion object

    /**
     * Each change to the stored planner id swaps the observed planner source, so every chain below
     * that switches on selectedPlanner re-subscribes to the new planner's data.
     */
    val selectedPlanner: LiveData<Planner?> = plannerRepository
        .selectedPlannerIdPref
        .switchMap { plannerId ->
            plannerRepository.getPlannerLiveOrFirst(plannerId)
        }

    /**
     * Yields a pair only once both the id preference and the planner list are non-null, so the
     * init collector never judges a selection against a list that has not loaded.
     */
    private val plannerPair: LiveData<Pair<String, List<Planner>>?> = combine2(
        plannerRepository.selectedPlannerIdPref,
        plannerRepository.plannersLive
    ) { plannerId, planners ->
        if (plannerId != null && planners != null) plannerId to planners else null
    }

    private val currentPlannerTimetables: LiveData<List<Timetable>> = selectedPlanner.switchMap { planner ->
        planner?.id?.let { plannerId ->
            timetableRepository.getTimetablesLive(plannerId)
        }
    }

    private val collaborativeTimetables: LiveData<List<CollaborativeTimetable>?> = collaborativeTimetableRepository
        .getTimetablesFlow()
        .asLiveData()

    /**
     * Null until all three inputs are present, which keeps both selectedTimetable and the repair
     * collector from treating a not-yet-loaded list as "timetable missing".
     */
    private val selectedTimetableSelection: LiveData<TimetableIdAndTimetablesAndCollaborativeTimetables?> = combine3(
        timetableRepository.selectedTimetableIdPref,
        currentPlannerTimetables,
        collaborativeTimetables,
    ) { timetableId, timetables, collaborativeTimetables ->
        if (timetableId != null && timetables != null && collaborativeTimetables != null) {
            TimetableIdAndTimetablesAndCollaborativeTimetables(timetableId, timetables, collaborativeTimetables)
        } else {
            null
        }
    }

    val selectedTimetable: LiveData<Timetable?> = selectedTimetableSelection.map { selection ->
        // Planner timetables are looked up before collaborative ones
        selection?.let {
            // If the same id exists in both lists, the planner timetable is the one returned.
            it.timetables.firstOrNull { timetable -> timetable.id == it.timetableId }
                ?: it.collaborativeTimetables.firstOrNull { timetable -> timetable.id == it.timetableId }
        }
    }

    private val selectedPlannerEvents: LiveData<List<RealmEvent>?> = selectedPlanner.switchMap { planner ->
        planner?.id?.let { plannerId ->
            eventRepository.observeItemsBetween(plannerId, null, null)
        }
    }

    /**
     * The source depends on the runtime type: collaborative timetables filter the shared lesson
     * flow by matching timetable id, and any other timetable reads lessons by its id from the
     * lesson repository.
     */
    private val selectedPlannerTimetableLessons: LiveData<List<Lesson>> = selectedTimetable.switchMap { timetable ->
        val timetableId = timetable?.id
        if (timetable == null || timetableId == null) {
            null
        } else when (timetable) {
            is CollaborativeTimetable -> collaborativeTimetableRepository.getLessonsWithOccurrences()
                .map<List<CollaborativeLesson>, List<Lesson>> { lessons ->
                    lessons.filter { lesson -> lesson.timetable?.id == timetableId }
                }
                .asLiveData()
            else -> lessonRepository.getLessonsLiveData(timetableId)
        }
    }

    private val selectedPlannerHolidays: LiveData<List<Holiday>> = selectedPlanner.switchMap { planner ->
        planner?.id?.let { plannerId ->
            holidayRepository.observeHolidays(plannerId)
        }
    }

    /**
     * Lessons may be null, for example when no timetable is selected, while events and holidays
     * must both be present before a snapshot is produced.
     */
    private val selectedPlannerContent: LiveData<PlannerContent?> = combine3(
        selectedPlannerEvents,
        selectedPlannerTimetableLessons,
        selectedPlannerHolidays
    ) { events, lessons, holidays ->
        if (events == null || holidays == null) {
            null
        } else {
            PlannerContent(events, lessons, holidays)
        }
    }

    /**
     * Holds the last identifier passed to setNavigationState and starts as null, so collectors can
     * tell that nothing has been set yet.
     */
    private val _navigationState = MutableStateFlow<NavigationIdentifier?>(null)
    val navigationState: StateFlow<NavigationIdentifier?> get() = _navigationState

    fun setNavigationState(navigationIdentifier: NavigationIdentifier?) {
        _navigationState.value = navigationIdentifier
    }

    suspend fun loadCurrentPlanner(): Planner? {
        val plannerId = plannerRepository.selectedPlannerId
        return plannerRepository.getPlannerByIdOrFirst(plannerId)
    }

    suspend fun loadSelectedTimetable(): Timetable? {
        val selectedTimetableId = timetableRepository.selectedTimetableId

        val plannerTimetable = loadCurrentPlanner()
            ?.id
            ?.let { currentPlannerId ->
                timetableRepository.getTimetable(currentPlannerId, selectedTimetableId)
            }
        // The collaborative repository is consulted only when the planner step yields null,
        // including when no current planner exists.
        if (plannerTimetable != null) return plannerTimetable

        return collaborativeTimetableRepository.getTimetable(selectedTimetableId)
    }

    private suspend fun syncSelectedTimetable() = viewModelScope.launch {
        val selectedTimetableId = timetableRepository.selectedTimetableId

        val currentPlannerTimetables = plannerRepository.getSelectedPlanner()
            ?.let { planner ->
                timetableRepository.getTimetablesByPlanner(planner.id)
            }
            ?: emptyList()
        val collaborativeTimetables = collaborativeTimetableRepository.fetchTimetables()
        val availableTimetables = currentPlannerTimetables + collaborativeTimetables
        // A selection that is still present is left as it is.
        if (availableTimetables.any { it.id == selectedTimetableId }) return@launch

        // Otherwise the first entry of the planner-then-collaborative list becomes selected; an
        // empty list leaves the stored id unchanged.
        availableTimetables.firstOrNull()?.let { timetable ->
            timetableRepository.setSelectedTimetableId(timetable.id)
        }
    }

    init {
        // Null when the application is not MyApplication; then the SyncConfiguration check below
        // is false and the local-mode branch runs.
        val app = application.let { it as? MyApplication }
?.createDatabase()

        // Sync selected planner if it's not in the planner list
        viewModelScope.launch {
            plannerPair.asFlow().collect { pair ->
                if (pair == null) return@collect

                val (selectedPlannerId, plannerList) = pair

                // If user is on Cloud, and selected planner is valid, save it as selected user-synced planner
                if (app?.getCurrentRealm()?.configuration is SyncConfiguration) {
                    // Cloud example: if the list is [A, B] and the selected id is B, B is
                    // remembered as the synced choice and nothing else changes.
                    if (plannerList.any { it.id == selectedPlannerId }) {
                        plannerRepository.setSelectedSyncedPlannerId(selectedPlannerId)
                        return@collect
                    }

                    // Otherwise select the saved synced planner if valid, or the first planner in list
                    val selectedSyncedPlannerId = plannerRepository
                        .selectedSyncedPlannerId
                        .let { syncedPlannerId ->
                            if (plannerList.any { it.id == syncedPlannerId }) {
                                syncedPlannerId
                            } else {
                                plannerList.firstOrNull()?.id
                            }
                        }

                    // Both preferences are written, so a later emission finds the id in the list
                    // and returns early instead of looping; an empty list writes nothing.
                    selectedSyncedPlannerId?.let { newId ->
                        plannerRepository.setSelectedPlannerId(newId)
                        plannerRepository.setSelectedSyncedPlannerId(newId)
                    }
                } else {
                    // If user is in LOCAL data mode just set select the first planner in list
                    if (plannerList.any { it.id == selectedPlannerId }) {
                        return@collect
                    }

                    plannerList.firstOrNull()?.id?.let { newId ->
                        plannerRepository.setSelectedPlannerId(newId)
                    }
                }
            }
        }

        // Sync selected timetable if it's not among the available timetables
        viewModelScope.launch {
            // Debouncing for 300 ms lets the three combined sources settle after a planner switch,
            // so a brief mix of old and new values does not start a repair.
            selectedTimetableSelection
                .asFlow()
                .debounce(300)
                .collect { selection ->
                    if (selection == null) return@collect

                    // The same membership test as selectedTimetable, so a repair runs only when
                    // that lookup would yield null.
                    if ((selection.timetables + selection.collaborativeTimetables)
                            .any { it.id == selection.timetableId }
                    ) return@collect

                    syncSelectedTimetable()
                }
        }

        // Reschedule notifications for the selected planner's content
        viewModelScope.launch {
            // Every new snapshot triggers a full reschedule, and null snapshots are skipped so
            // reminders are not rebuilt from partial data.
            selectedPlannerContent
                .asFlow()
                .collect { plannerContent ->
                    if (plannerContent == null) return@collect

                    NotificationScheduler.reschedule(
                        application,
                        plannerContent.events,
                        plannerContent.timetableLessons ?: emptyList(),
                        plannerContent.holidays
                    )
                }
        }
    }

    /**
     * Groups the combined events, lessons and holidays for the notification collector; events stay
     * untyped as returned by the event repository.
     */
    inner class PlannerContent(
        val events: List<RealmEvent>,
        val timetableLessons: List<Lesson>?,
        val holidays: List<Holiday>
    )

    /**
     * Carries the stored timetable id together with both candidate lists, so the lookup and the
     * repair check always see the same values.
     */
    private data class TimetableIdAndTimetablesAndCollaborativeTimetables(
        val timetableId: String,
        val timetables: List<Timetable>,
        val collaborativeTimetables: List<CollaborativeTimetable>
    )

}
