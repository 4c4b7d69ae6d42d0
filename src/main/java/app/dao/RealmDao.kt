/*
 * Reads the selected planner's events and timetable lessons from a Realm instance and toggles the
 * completed state of one event. Each query builds repositories over the Realm it is given,
 * resolves the selected planner (and, for lessons, the selected timetable), and returns an empty
 * result when either is not found. Event queries drop archived items, sort by date and group the
 * rest into a map keyed by kotlinx LocalDate. Lesson queries ask LessonTimeFormatter for the
 * lessons of each day in a window. toggleDone instead opens its own Realm through openRealm,
 * scopes its queries to the current user id and closes that Realm in a finally block.
 */
package app.dao

import app.data.homeworkQuery
import app.data.holidayQuery
import app.data.lessonQuery
import app.data.examQuery
import app.data.plannerQuery
import app.data.reminderQuery
import app.data.timetableQuery
import app.repository.CollaborativeLessonRepository
import app.repository.EventRepository
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import android.content.Context
import android.util.Log
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import io.realm.Realm
import java.time.LocalDateTime
import java.util.Comparator
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import timetable.LessonWithOccurrenceIdAndDate
import timetable.LessonTimeFormatter

/**
 * Reads and updates the events and timetable of the selected planner stored in Realm.
 */
object RealmDao {

    /**
     * Returns the non-archived events between [from] and [to], sorted and grouped by date.
     */
    suspend fun getEventsBetween(
        ctx: Context,
        realm: Realm,
        from: LocalDate,
        to: LocalDate,
    ): Map<LocalDate, List<RealmEvent>> {
        // Mutable lists per date let getOrPut append, and the map is returned as a read-only Map.
        val map = mutableMapOf<LocalDate, MutableList<RealmEvent>>()

        val plannerRepo = PlannerRepository(ctx, realm.plannerQuery())
        val eventRepo = EventRepository(
            ctx, realm.homeworkQuery(), realm.examQuery(), realm.reminderQuery()
        )

        val plannerId = plannerRepo.selectedPlannerId
        // If the selected planner id resolves to no planner, the empty map is returned instead of
        // failing.
        val planner = plannerRepo.getPlanner(plannerId) ?: return map
        val pid = planner.id

        // The repository takes java.time dates, while the result is keyed by kotlinx dates, so
        // values are converted on the way in and on the way out.
        val fromLd = from.toJavaLocalDate()
        val toLd = to.toJavaLocalDate()

        // Sorting before grouping keeps each day's list in sorted order, because forEach appends
        // in iteration order. mutableMapOf keeps insertion order, so the keys also come out in
        // ascending date order.
        eventRepo.getItemsInRange(pid, fromLd, toLd)
            .filter { !it.isArchived }
            .sortedWith(ItemDateComparator())
            .forEach { event ->
                val d = event.date.toKotlinLocalDate()
                map.getOrPut(d) { mutableListOf() }.add(event)
            }

        return map
    }

    /**
     * Returns the non-archived events from today to seven days ahead, grouped by date.
     */
    suspend fun getUpcomingEvents(
        ctx: Context,
        realm: Realm,
    ): Map<LocalDate, List<RealmEvent>> {
        val map = mutableMapOf<LocalDate, MutableList<RealmEvent>>()

        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val plannerRepo = PlannerRepository(ctx, realm.plannerQuery())
        val eventRepo = EventRepository(
            ctx, realm.homeworkQuery(), realm.examQuery(), realm.reminderQuery()
        )

        val plannerId = plannerRepo.selectedPlannerId
        val planner = plannerRepo.getPlanner(plannerId) ?: return map
        val pid = planner.id

        val from = today.toJavaLocalDate()
        // The end of the window is today plus seven days, so a Wednesday start ends on the
        // following Wednesday.
        val to = today.plus(7, DateTimeUnit.DAY).toJavaLocalDate()

        // WeekItemComparator orders by date exactly as ItemDateComparator does.
        eventRepo.getItemsInRange(pid, from, to)
            .filter { !it.isArchived }
            .sortedWith(WeekItemComparator())
            .forEach { event ->
                val d = event.date.toKotlinLocalDate()
                map.getOrPut(d) { mutableListOf() }.add(event)
            }

        return map
    }

    /**
     * Returns the timetable lessons of each day from [nextDaysLimit] days before
     * to [nextDaysLimit] days after today.
     */
    suspend fun getTimetableSlots(
        ctx: Context,
        realm: Realm,
        nextDaysLimit: Int,
    ): Map<LocalDate, List<LessonWithOccurrenceIdAndDate>> {
        // Stays empty when there is no planner or no timetable.
        val map = mutableMapOf<LocalDate, List<LessonWithOccurrenceIdAndDate>>()

        val plannerRepo = PlannerRepository(ctx, realm.plannerQuery())
        val timetableRepo = TimetableRepository(ctx, realm.timetableQuery())
        val holidayRepo = HolidayRepository(ctx, realm.holidayQuery())
        val lessonRepo = CollaborativeLessonRepository(ctx, realm.lessonQuery())

        val plannerId = plannerRepo.selectedPlannerId
        val planner = plannerRepo.getPlanner(plannerId) ?: return map
        // The timetable must belong to the planner and match the timetable repository's selected
        // id. A null result yields the empty map.
        val timetable = timetableRepo.getTimetable(
            planner.id, timetableRepo.selectedTimetableId
        ) ?: return map
        val holidays = holidayRepo.getHolidaysForPlanner(planner.id)

        val lessons = lessonRepo.getLessonsByTimetable(timetable.id)
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val settings = LessonTimeFormatter.getStartOfWeek(ctx)

        // The range includes both ends, giving 2 * nextDaysLimit + 1 days, so a limit of 3 gives 7
        // entries. A negative limit gives an empty range and an empty map.
        for (d in -nextDaysLimit..nextDaysLimit) {
            // Subtracting a negative d adds days: d = -2 gives today + 2, and d = 2 gives today -
            // 2. The loop therefore walks from the latest day to the earliest, so the map's keys
            // come out in descending order.
            val day = today.minus(d, DateTimeUnit.DAY)
            val daySlots = LessonTimeFormatter.getLessonsForDate(
                lessons, day.toJavaLocalDate(), timetable, holidays, settings
            )
            // Within a day, lessons are ordered by when they start, not when they end.
            map[day] = daySlots.sortedWith(TimetableSlotComparator(timetable))
        }

        return map
    }

    /**
     * Returns the timetable lessons from today to seven days ahead.
     */
    suspend fun getWeekTimetable(
        ctx: Context,
        realm: Realm,
    ): List<LessonWithOccurrenceIdAndDate> {
        // Unlike getTimetableSlots, this returns one flat list and does not re-sort it. Lessons
        // keep the per-day order from getLessonsForDate.
        val plannerRepo = PlannerRepository(ctx, realm.plannerQuery())
        val timetableRepo = TimetableRepository(ctx, realm.timetableQuery())
        val plannerId = plannerRepo.selectedPlannerId
        val planner = plannerRepo.getPlanner(plannerId) ?: return emptyList()
        val timetable = timetableRepo.getTimetable(
            planner.id, timetableRepo.selectedTimetableId
        ) ?: return emptyList()
        val holidayRepo = HolidayRepository(ctx, realm.holidayQuery())
        val holidays = holidayRepo.getHolidaysForPlanner(planner.id)
        val lessonRepo = CollaborativeLessonRepository(ctx, realm.lessonQuery())
        val lessons = lessonRepo.getLessonsByTimetable(timetable.id)
        // This gives the same current system-zone date that todayIn gives in the other functions.
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val settings = LessonTimeFormatter.getStartOfWeek(ctx)
        val result = mutableListOf<LessonWithOccurrenceIdAndDate>()
        // 0..7 includes both ends, so eight days are covered: today and the next seven. Today's
        // weekday therefore appears twice.
        for (i in 0..7) {
            val day = today.plus(i, DateTimeUnit.DAY).toJavaLocalDate()
            result.addAll(
                LessonTimeFormatter.getLessonsForDate(lessons, day, timetable, holidays, settings)
            )
        }
        return result
    }

    // ── Realm instance access ────────────────────────────────────────────

    /**
     * Opens the app Realm database.
     * Returns null if it could not be opened.
     */
    fun openRealm(ctx: Context): Realm? {
        // Any exception is logged and turned into null, so callers must handle a missing Realm.
        return try {
            // If the application is not a MyApplication, the ClassCastException is caught by the
            // same handler and null is returned.
            val app = ctx.applicationContext as MyApplication
            Realm.getInstance(app.createDatabase().getRealm(ctx))
        } catch (e: Exception) {
            Log.e("RealmDao", "Could not open Realm.", e)
            null
        }
    }

    /**
     * Toggles the done/complete state of the event with the given ID
     * in the currently selected planner.
     *
     * For [Homework] and [Reminder]: toggles completedOn.
     * Returns the result of saving the toggled event.
     */
    suspend fun toggleDone(ctx: Context, eventId: String): Boolean {
        // The early returns below still pass through the finally block, so the Realm is closed on
        // every path after it opens.
        val realm = openRealm(ctx) ?: return false
        // Stays false unless updateItem is reached.
        var result = false
        try {
            val app = ctx.applicationContext as MyApplication
            // Queries here are scoped to the current user id, while the other functions use the
            // unscoped query builders.
            val userId = app.createDatabase().getCurrentUserId()
            val plannerRepo = PlannerRepository(ctx, realm.plannerQuery(userId))
            val eventRepo = EventRepository(
                ctx,
                realm.homeworkQuery(userId),
                realm.examQuery(userId),
                realm.reminderQuery(userId),
            )
            val plannerId = plannerRepo.selectedPlannerId
            val planner = plannerRepo.getPlanner(plannerId) ?: return false
            val existing = eventRepo.findItem(planner.id, eventId) ?: return false
            // Other event types are saved unchanged, and the result still reflects updateItem.
            when (existing) {
                is Homework -> {
                    // Flips the state: a set completedOn is cleared to null, and a null one is set
                    // to the current local time.
                    existing.completedOn = if (existing.completedOn != null) null else LocalDateTime.now()
                }
                is Reminder -> {
                    existing.completedOn = if (existing.completedOn != null) null else LocalDateTime.now()
                }
                else -> {}
            }
            // The Boolean from updateItem becomes the return value.
            result = eventRepo.updateItem(existing)
        } finally {
            // Runs after success, after early returns and after exceptions. An exception still
            // propagates once the Realm is closed.
            realm.close()
        }
        return result
    }

    // ── Comparators ──────────────────────────────────────────────────────

    private class ItemDateComparator : Comparator<RealmEvent> {
        /**
         * compareValues orders a null date before any non-null date.
         */
        override fun compare(o1: RealmEvent, o2: RealmEvent): Int =
            compareValues(o1.date, o2.date)
    }

    /**
     * Compares in the same way as ItemDateComparator.
     */
    private class WeekItemComparator : Comparator<RealmEvent> {
        override fun compare(o1: RealmEvent, o2: RealmEvent): Int =
            compareValues(o1.date, o2.date)
    }

    /**
     * Orders lessons by their start, in the unit named by the timetable's timeFormat.
     */
    private class TimetableSlotComparator(
        private val timetable: Timetable,
    ) : Comparator<LessonWithOccurrenceIdAndDate> {
        override fun compare(
            o1: LessonWithOccurrenceIdAndDate,
            o2: LessonWithOccurrenceIdAndDate,
        ): Int {
            // Both operands read the same timetable, so both always use the same unit. For
            // example, with PERIOD, start periods 3 and 1 put the period-1 lesson first. With any
            // other format, start minutes are compared instead.
            return compareValues(
                when (timetable.timeFormat) {
                    // startPeriod is widened to Long so both granularities compare values of the
                    // same type. With compareValues, a lesson with a null start sorts first.
                    Timetable.Granularity.PERIOD -> o1.getStartPeriod()?.toLong()
                    else -> o1.getStartMinutes()
                },
                when (timetable.timeFormat) {
                    Timetable.Granularity.PERIOD -> o2.getStartPeriod()?.toLong()
                    else -> o2.getStartMinutes()
                }
            )
        }
    }
}
