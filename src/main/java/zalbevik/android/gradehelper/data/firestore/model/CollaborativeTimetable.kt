/*
 * Builds a shareable Timetable that also carries per-user roles and a map of CollaborativeSubject,
 * and converts it to and from a Firestore-style map. fromMap rebuilds an instance from a document
 * id and its field map. It turns Firestore Long numbers into Int, ISO strings into dates, and hex
 * strings into colors, and it always sets planner to null. toMap goes the other way for the
 * editable fields, but writes no id, planner, createdOn or roles entry. copyWith is how changed
 * instances are made; each unchanged field is carried over from the current object.
 */
package zalbevik.android.gradehelper.data.firestore.model

import android.graphics.Color
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.realm.Timetable.Granularity
import zalbevik.android.gradehelper.realm.Timetable.TimetableType
import java.time.LocalDate
import java.time.LocalDateTime

class CollaborativeTimetable(
    id: String,
    planner: Planner?,
    title: String,
    color: Int,
    timeFormat: Granularity,
    numberOfPeriods: Int,
    createdOn: LocalDateTime?,
    scheduling: TimetableType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    numberOfWeeks: Int,
    startWeekDate: LocalDate,
    startWeek: Int,
    weekNamesByIndexOfWeek: Map<Int, String>,
    shiftNumberOfDays: Int,
    shiftStartDay: LocalDate,
    shiftDaysOfWeek: List<Int>,
    roles: Map<String, String>? = null,
    subjects: Map<String, CollaborativeSubject>? = null,
) : Timetable(
    id = id,
    planner = planner,
    title = title,
    color = color,
    timeFormat = timeFormat,
    numberOfPeriods = numberOfPeriods,
    createdOn = createdOn,
    scheduling = scheduling,
    startDate = startDate,
    endDate = endDate,
    numberOfWeeks = numberOfWeeks,
    startWeekDate = startWeekDate,
    startWeek = startWeek,
    weekNamesByIndexOfWeek = weekNamesByIndexOfWeek.toMutableMap(),
    shiftNumberOfDays = shiftNumberOfDays,
    shiftStartDay = shiftStartDay,
    shiftDaysOfWeek = shiftDaysOfWeek.toMutableList()
)
{

    /**
     * Maps a uid to a role string such as "owner". A null argument gives an empty map, so lookups
     * never need a null check.
     */
    val roles = roles?.toMap() ?: mapOf()
    val subjects = subjects?.toMap() ?: mapOf()

    /**
     * Wraps an existing Timetable without roles or subjects, so both maps start empty.
     */
    constructor(timetable: Timetable): this(
        id = timetable.id,
        planner = timetable.planner,
        title = timetable.title,
        color = timetable.color,
        timeFormat = timetable.timeFormat,
        numberOfPeriods = timetable.numberOfPeriods,
        createdOn = timetable.createdOn,
        scheduling = timetable.scheduling,
        startDate = timetable.startDate,
        endDate = timetable.endDate,
        numberOfWeeks = timetable.numberOfWeeks,
        startWeekDate = timetable.startWeekDate,
        startWeek = timetable.startWeek,
        weekNamesByIndexOfWeek = timetable.weekNamesByIndexOfWeek,
        shiftNumberOfDays = timetable.shiftNumberOfDays,
        shiftStartDay = timetable.shiftStartDay,
        shiftDaysOfWeek = timetable.shiftDaysOfWeek
    )

    /**
     * A null argument means "keep the current value", so this cannot clear a field. Passing
     * startDate = null, for example, keeps the existing startDate. id, planner and createdOn are
     * always copied unchanged.
     */
    fun copyWith(
        title: String? = null,
        color: Int? = null,
        timeFormat: Granularity? = null,
        numberOfPeriods: Int? = null,
        scheduling: TimetableType? = null,
        startDate: LocalDate? = null,
        endDate: LocalDate? = null,
        numberOfWeeks: Int? = null,
        startWeekDate: LocalDate? = null,
        startWeek: Int? = null,
        weekNamesByIndexOfWeek: Map<Int, String>? = null,
        shiftNumberOfDays: Int? = null,
        shiftStartDay: LocalDate? = null,
        shiftDaysOfWeek: List<Int>? = null,
        roles: kotlin.collections.Map<String, String>? = null,
        subjects: kotlin.collections.Map<String, CollaborativeSubject>? = null,
    ): CollaborativeTimetable {
        return CollaborativeTimetable(
            id = this.id,
            planner = this.planner,
            title = title ?: this.title,
            color = color ?: this.color,
            timeFormat = timeFormat ?: this.timeFormat,
            numberOfPeriods = numberOfPeriods ?: this.numberOfPeriods,
            createdOn = this.createdOn,
            scheduling = scheduling ?: this.scheduling,
            startDate = startDate ?: this.startDate,
            endDate = endDate ?: this.endDate,
            numberOfWeeks = numberOfWeeks ?: this.numberOfWeeks,
            startWeekDate = startWeekDate ?: this.startWeekDate,
            startWeek = startWeek ?: this.startWeek,
            weekNamesByIndexOfWeek = weekNamesByIndexOfWeek ?: this.weekNamesByIndexOfWeek,
            shiftNumberOfDays = shiftNumberOfDays ?: this.shiftNumberOfDays,
            shiftStartDay = shiftStartDay ?: this.shiftStartDay,
            shiftDaysOfWeek = shiftDaysOfWeek ?: this.shiftDaysOfWeek,
            roles = roles ?: this.roles,
            subjects = subjects ?: this.subjects
        )
    }

    /**
     * The Int keys of weekNamesByIndexOfWeek become strings because Firestore map keys must be
     * strings, so 2 becomes "2". Enums are written as their value numbers, and each subject is
     * written as its own nested map.
     */
    fun toMap(): kotlin.collections.Map<String, Any?> {
        val result = mutableMapOf(
            "title" to title,
            "color" to "#%06X".format(0xFFFFFF and color),
            "timeFormat" to timeFormat.value,
            "numberOfPeriods" to numberOfPeriods,
            "scheduling" to scheduling.value,
            "numberOfWeeks" to numberOfWeeks,
            "startWeekDate" to startWeekDate.toString(),
            "startWeek" to startWeek,
            "weekNamesByIndexOfWeek" to weekNamesByIndexOfWeek.mapKeys { it.key.toString() },
            "shiftNumberOfDays" to shiftNumberOfDays,
            "shiftStartDay" to shiftStartDay.toString(),
            "shiftDaysOfWeek" to shiftDaysOfWeek,
            "subjects" to subjects.mapValues { it.value.toMap() }
        )
        // startDate and endDate are added only when set, and fromMap reads a missing key back as
        // null.
        startDate?.let { result["startDate"] = it.toString() }
        endDate?.let { result["endDate"] = it.toString() }
        return result.toMap()
    }

    /**
     * Returns false for any uid not in roles, and for any role other than exactly "owner".
     */
    fun isOwner(uid: String): Boolean {
        return roles[uid] == "owner"
    }

    companion object {
        fun fromMap(
            timetableId: String,
            data: kotlin.collections.Map<String, Any>
        ): CollaborativeTimetable {
            // Roles are required: a missing "roles" entry, a non-map value, or an entry without a
            // String "role" throws out of fromMap. Each value is a nested map, so {"u1": {"role":
            // "owner"}} gives "u1" to "owner".
            val rolesData = data["roles"] as kotlin.collections.Map<*, *>

            val roles = rolesData.entries.associate { entry ->
                val uid = entry.key as String
                val value = entry.value as kotlin.collections.Map<*, *>
                val role = value["role"] as String

                uid to role
            }

            // Subjects that cannot be parsed are skipped
            val subjectsData = data["subjects"] as? kotlin.collections.Map<*, *>
            // A subject whose key is not a String is dropped.
            val subjects = subjectsData?.mapNotNull { entry ->
                val subjectId = entry.key as? String ?: return@mapNotNull null
                try {
                    val subjectRawData = entry.value as kotlin.collections.Map<*, *>
                    // Null values and non-String keys are removed so the data fits the Map<String,
                    // Any> that CollaborativeSubject.fromMap expects.
                    val subjectData =
                        subjectRawData.mapNotNull { (k, v) ->
                            if (k !is String || v == null) return@mapNotNull null
                            k to v
                        }.toMap()
                    subjectId to CollaborativeSubject.fromMap(subjectId, subjectData)
                } catch (e: Exception) {
                    null
                }
            }?.toMap()

            // A missing key makes the String cast throw, so both an absent date and a malformed
            // date end up null.
            val startDate = try {
                LocalDate.parse(data["startDate"] as String)
            } catch (e: Exception) {
                null
            }
            val endDate = try {
                LocalDate.parse(data["endDate"] as String)
            } catch (e: Exception) {
                null
            }

            val createdOn = try {
                LocalDateTime.parse(data["createdOn"] as String)
            } catch (e: Exception) {
                null
            }

            // Firestore returns whole numbers as Long. Any element that is not a Long is dropped,
            // and a missing list becomes empty.
            val shiftDaysOfWeek = (data["shiftDaysOfWeek"] as? List<*>)?.mapNotNull {
                (it as? Long)?.toInt()
            } ?: listOf()

            // Firestore map keys are strings: entries whose key is not a whole number or whose
            // value is not a String are dropped.
            val weekNamesByIndexOfWeek = (data["weekNamesByIndexOfWeek"] as? kotlin.collections.Map<*, *>)?.mapNotNull { (k, v) ->
                val index = (k as? String)?.toIntOrNull()
                // For example, {"0": "A", "x": "B", "1": 5} yields {0: "A"}.
                if (index == null || v !is String) return@mapNotNull null
                index to v
            }?.toMap() ?: mapOf()

            // A missing title becomes "". A missing or invalid color makes Color.parseColor throw.
            // Each required number must be present as a Long, and an unknown timeFormat or
            // scheduling value fails at the !!. Any of these failures throws out of fromMap, so
            // the caller receives no partial timetable.
            return CollaborativeTimetable(
                id = timetableId,
                planner = null,
                title = data["title"] as? String ?: "",
                color = Color.parseColor(data["color"] as? String ?: ""),
                timeFormat = Granularity.fromValue((data["timeFormat"] as Long).toInt())!!,
                numberOfPeriods = (data["numberOfPeriods"] as Long).toInt(),
                createdOn = createdOn,
                scheduling = TimetableType.fromValue((data["scheduling"] as Long).toInt())!!,
                startDate = startDate,
                endDate = endDate,
                numberOfWeeks = (data["numberOfWeeks"] as Long).toInt(),
                startWeekDate = LocalDate.parse(data["startWeekDate"] as String),
                startWeek = (data["startWeek"] as Long).toInt(),
                weekNamesByIndexOfWeek = weekNamesByIndexOfWeek,
                shiftNumberOfDays = (data["shiftNumberOfDays"] as Long).toInt(),
                shiftStartDay = LocalDate.parse(data["shiftStartDay"] as String),
                shiftDaysOfWeek = shiftDaysOfWeek,
                roles = roles,
                subjects = subjects
            )
        }
    }
}
