/*
 * Builds dated lesson lists for the selected shared timetable using only Firestore's local cache.
 * Each public loader first resolves the selected planner and timetable id from Realm-backed
 * preferences. It then reads all cached timetables to find that id, reads the timetable's lessons
 * and occurrences, and attaches each lesson's occurrences to it. Finally it asks
 * LessonTimeFormatter for each date's lessons, passing the planner's holidays and the week start.
 * Query failures are logged and become empty lists, and a document that fails to deserialize is
 * dropped on its own instead of failing the whole read.
 */
package app.dao

import android.content.Context
import android.util.Log
import app.data.holidayQuery
import app.data.plannerQuery
import app.data.timetableQuery
import app.repository.HolidayRepository
import app.repository.PlannerRepository
import app.repository.TimetableRepository
import com.google.firebase.Firebase
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.firestore
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLesson
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeLessonOccurrence
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import io.realm.Realm
import kotlinx.coroutines.tasks.await
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate

/**
 * Reads collaborative timetables, lessons and lesson occurrences from the
 * Firestore cache and turns them into per-day lesson lists.
 */
object FirestoreRepository {

        /**
         * Reads the cached occurrences of [timetable] from Firestore.
         * Returns an empty list if the query fails.
         */
        private suspend fun fetchOccurrences(timetable: CollaborativeTimetable): List<CollaborativeLessonOccurrence> {
            // Source.CACHE reads only what Firestore already holds locally, so occurrences that
            // were never synced to this device are absent from the result.
            return try {
                // collectionGroup matches every collection with this name at any depth, so only
                // the timetableId filter restricts results to this timetable.
                val snapshot = Firebase.firestore
                    .collectionGroup("collaborativeLessonOccurrences")
                    .whereEqualTo("timetableId", timetable.id)
                    .get(Source.CACHE)
                    .await()
                snapshot.documents.mapNotNull { doc ->
                    try {
                        // Occurrences are stored below their lesson document
                        val lessonId = doc.reference.parent.parent?.id!!
                        // The lessonId above is the grandparent document's id: occurrence
                        // document, then its collection, then the lesson document. A collection
                        // with no parent document makes the !! throw, and the catch below drops
                        // that document.
                        val docId = doc.id
                        // A null data map throws here and is handled like any other
                        // deserialization error.
                        val values = doc.data!!
                        CollaborativeLessonOccurrence.fromMap(docId, lessonId, values)
                    } catch (e: Exception) {
                        Log.e("FirestoreRepo", "Deserialization of document failed. ID: ${doc.id}", e)
                        // Returning null makes mapNotNull skip only this document while the rest
                        // are kept.
                        null
                    }
                }
            } catch (e: Exception) {
                // Catches failures of the query itself, including exceptions rethrown by await.
                Log.e("FirestoreRepo", "Error getting collaborative lesson occurrences", e)
                emptyList()
            }
        }

    /**
     * Reads the cached lessons of the timetable through a collection-group query on timetableId.
     * It passes the timetable object into each lesson, with the same per-document and whole-query
     * error handling as fetchOccurrences. The occurrences are filled in later by the loaders.
     */
    private suspend fun fetchLessons(timetable: CollaborativeTimetable): List<CollaborativeLesson> {
        return try {
            val snapshot = Firebase.firestore
                .collectionGroup("collaborativeLessons")
                .whereEqualTo("timetableId", timetable.id)
                .get(Source.CACHE)
                .await()
            snapshot.documents.mapNotNull { doc ->
                try {
                    CollaborativeLesson.fromMap(doc.id, timetable, doc.data!!)
                } catch (e: Exception) {
                    Log.e("FirestoreRepo", "Deserialization of document failed. ID: ${doc.id}", e)
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Error getting collaborative lessons", e)
            emptyList()
        }
    }

    /**
     * Reads the whole top-level collection without a filter. The callers then pick the selected
     * timetable by id.
     */
    private suspend fun fetchTimetables(): List<CollaborativeTimetable> {
        return try {
            val snapshot = Firebase.firestore.collection("collaborativeTimetables")
                .get(Source.CACHE)
                .await()
            snapshot.documents.mapNotNull { doc ->
                try {
                    CollaborativeTimetable.fromMap(doc.id, doc.data!!)
                } catch (e: Exception) {
                    Log.e("FirestoreRepo", "Deserialization of document failed. ID: ${doc.id}", e)
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Error getting collaborative timetables", e)
            emptyList()
        }
    }

    /**
     * Returns a map from each day between [dayCount] days before today and
     * [dayCount] days after today to the lessons of that day.
     *
     * The lessons of each day are sorted by period or by time, depending on
     * the granularity of the selected timetable.
     */
    suspend fun loadWeeklySchedules(
        context: Context,
        settingsStore: Realm,
        dayCount: Int
    ): Map<LocalDate, List<LessonWithOccurrenceIdAndDate>> {
        // Stays empty when no planner or no matching timetable is found, so the caller gets an
        // empty map rather than null.
        val result = mutableMapOf<LocalDate, List<LessonWithOccurrenceIdAndDate>>()

        val plannerPrefs = settingsStore.plannerQuery()
        val plannerRepo = PlannerRepository(context, plannerPrefs)
        val timetablePrefs = settingsStore.timetableQuery()
        val timetableRepo = TimetableRepository(context, timetablePrefs)
        val holidayPrefs = settingsStore.holidayQuery()
        val holidayRepo = HolidayRepository(context, holidayPrefs)

        val selectedSharedTimetableId = timetableRepo.selectedTimetableId
        // When getPlannerByIdOrFirst finds no planner, this returns before any Firestore read.
        val simplifiedPlanner = plannerRepo.getPlannerByIdOrFirst(plannerRepo.selectedPlannerId) ?: return result

        // A selected id that is not present among the cached timetables also ends with an empty
        // result.
        val selectedTimetable = fetchTimetables().find { t ->  t.id == selectedSharedTimetableId} ?: return result

        // Holidays come from the planner, not from the shared timetable.
        val holidays = holidayRepo.getHolidaysForPlanner(simplifiedPlanner.id)

        val lessons = fetchLessons(selectedTimetable)
        val occurrences = fetchOccurrences(selectedTimetable)

        for (lesson in lessons) {
            // Groups occurrences by lessonId. An occurrence whose lessonId matches no lesson is
            // discarded, and the work grows with lessons times occurrences.
            lesson.occurrences = occurrences.filter { o -> o.lessonId == lesson.id }
        }

        // The date of today depends on the device's default time zone.
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        val weekStart = LessonTimeFormatter.getStartOfWeek(context)

        // The range is inclusive at both ends, giving 2 × dayCount + 1 keys. For example, dayCount
        // 3 gives today−3 through today+3, which is seven days. A negative dayCount gives an empty
        // range and an empty map.
        for (i in -dayCount..dayCount) {
            val date = today.plus(i, DateTimeUnit.DAY)
            // The kotlinx date is converted to java.time for LessonTimeFormatter, while the map
            // key stays the kotlinx date.
            val daySchedule = LessonTimeFormatter.getLessonsForDate(
                lessons,
                date.toJavaLocalDate(),
                selectedTimetable,
                holidays,
                weekStart
            ).sortedWith(PeriodOrderComparator(selectedTimetable))
            // A date with no lessons still gets an entry, with an empty list.
            result[date] = daySchedule
        }

        return result
    }

    /**
     * Returns the lessons of today and of the following seven days.
     */
    suspend fun loadWeekLessons(
        context: Context,
        settingsStore: Realm
    ): List<LessonWithOccurrenceIdAndDate> {
        val plannerPrefs = settingsStore.plannerQuery()
        val plannerRepo = PlannerRepository(context, plannerPrefs)
        val timetablePrefs = settingsStore.timetableQuery()
        val selectedSharedTimetableId = TimetableRepository(context, timetablePrefs).selectedTimetableId
        val simplifiedPlanner = plannerRepo.getPlannerByIdOrFirst(plannerRepo.selectedPlannerId) ?: return emptyList()

        val selectedTimetable = fetchTimetables().find { t ->  t.id == selectedSharedTimetableId} ?: return emptyList()

        val holidayPrefs = settingsStore.holidayQuery()
        val holidayRepo = HolidayRepository(context, holidayPrefs)
        val holidays = holidayRepo.getHolidaysForPlanner(simplifiedPlanner.id)

        val lessons = fetchLessons(selectedTimetable)
        val occurrences = fetchOccurrences(selectedTimetable)

        for (lesson in lessons) {
            lesson.occurrences = occurrences.filter { o -> o.lessonId == lesson.id }
        }

        // Yields the same date as todayIn in loadWeeklySchedules, computed through a different
        // path.
        val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
        val weekStart = LessonTimeFormatter.getStartOfWeek(context)

        val allLessons = mutableListOf<LessonWithOccurrenceIdAndDate>()
        // 0..7 is inclusive, so this covers eight dates: today plus the following seven.
        for (dayOffset in 0..7) {
            val date = today.plus(dayOffset, DateTimeUnit.DAY).toJavaLocalDate()
            // Days are appended in date order. Within a day, lessons keep whatever order
            // getLessonsForDate returns, because no comparator is applied here.
            allLessons.addAll(
                LessonTimeFormatter.getLessonsForDate(lessons, date, selectedTimetable, holidays, weekStart)
            )
        }
        return allLessons
    }

    /**
     * Compares by period when the timetable uses PERIOD granularity,
     * otherwise by minutes.
     */
    private class PeriodOrderComparator(
        private val timetable: CollaborativeTimetable
    ) : Comparator<LessonWithOccurrenceIdAndDate> {
        /**
         * The key is chosen from the timetable's granularity, so every pair in one sort is
         * compared on the same kind of value. For example, under PERIOD, start periods 3 and 1
         * sort as 1 then 3.
         */
        override fun compare(o1: LessonWithOccurrenceIdAndDate, o2: LessonWithOccurrenceIdAndDate): Int {
            // The comparison uses the start period or start minutes, not the end. compareValues
            // puts a null start value before every non-null one.
            val s1 = if (timetable.timeFormat == Timetable.Granularity.PERIOD) o1.getStartPeriod()?.toLong() else o1.getStartMinutes()
            val s2 = if (timetable.timeFormat == Timetable.Granularity.PERIOD) o2.getStartPeriod()?.toLong() else o2.getStartMinutes()
            // sortedWith is stable, so lessons with equal start values keep the order
            // getLessonsForDate produced.
            return compareValues(s1, s2)
        }
    }
}
