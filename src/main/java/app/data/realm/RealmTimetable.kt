/*
 * Stores a Timetable in Realm, keyed by the timetable id and tagged with an account id, and
 * rebuilds the domain object in toTimetable. Enums are saved as their integer values and read back
 * with a default when the number is unknown. Dates are saved as text. Per-slot labels are kept as
 * a list of RealmSlotLabel rows, which getLabelMap turns back into a map bounded by firstDay.
 * refreshLessons removes the timetable together with each lesson linked to it.
 */
package app.data.realm

import android.graphics.Color
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.realm.Timetable.Granularity
import zalbevik.android.gradehelper.realm.Timetable.TimetableType
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate
import java.time.LocalDateTime
import app.data.DateTimes

open class RealmTimetable : RealmObject {

    @PrimaryKey @RealmField("_id")
    private var key: String = ""
    private var accountId: String = ""
    private var planner: PlannerRecord? = null
    private var title: String = ""
    private var color: Int = Color.DKGRAY
    private var timestamp: String? = null
    private var startDateText: String? = null
    private var endDateText: String? = null
    private var repeatType: Int = TimetableType.WEEKLY.value
    private var slotUnit: Int = Granularity.HOUR.value
    private var slotLength: Int = 0
    private var firstDay: Int = 1
    /**
     * Defaults to the integer values of Timetable.workingDays.
     */
    private var workingDays: RealmList<Int> = RealmList<Int>().apply {
        addAll(Timetable.workingDays.map { day -> day.value })
    }
    /**
     * Defaults, like lastUpdateText, to the text of LocalDate.MIN, which the private getters also
     * return when parsing yields null.
     */
    private var createdDateText: String? = LocalDate.MIN.toString()
    private var periodCount: Int = 0
    private var labels: RealmList<RealmSlotLabel> = RealmList()
    private var slotsPerDay: Int = 6
    private var lastUpdateText: String? = LocalDate.MIN.toString()

    fun getKey(): String {
        return key
    }

    // Keeps only slots in 0 until firstDay that have a non-blank label.
    private fun getLabelMap(): Map<Int, String> {
        // Example: slots 0 "A", 1 " " and 2 "B" with firstDay 2 give {0: "A"}. A null label is
        // dropped first, and for a repeated slot toMap keeps the later entry.
        return labels
            .mapNotNull { slot -> slot.getLabel()?.let { label -> slot.getSlot() to label } }
            .toMap()
            .filterKeys { it >= 0 && it < firstDay }
            .filterValues { !it.isBlank() }
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun setPlanner(planner: PlannerRecord?) {
        this.planner = planner
    }

    fun getRepeatType(): TimetableType {
        // Unknown stored numbers fall back to WEEKLY, as getSlotUnit falls back to HOUR.
        return TimetableType.fromValue(repeatType) ?: TimetableType.WEEKLY
    }

    fun setRepeatType(repeatType: TimetableType) {
        this.repeatType = repeatType.value
    }

    fun getSlotUnit(): Granularity {
        return Granularity.fromValue(slotUnit) ?: Granularity.HOUR
    }

    fun setSlotUnit(slotUnit: Granularity) {
        this.slotUnit = slotUnit.value
    }

    fun getTimestampValue(): LocalDateTime? {
        return DateTimes.parseDateTime(timestamp)
    }

    fun setTimestampValue(timestamp: LocalDateTime?) {
        this.timestamp = DateTimes.formatDateTime(timestamp)
    }

    fun getStartDate(): LocalDate? {
        return DateTimes.parseDate(startDateText)
    }

    fun setStartDate(startDate: LocalDate?) {
        startDateText = DateTimes.formatDate(startDate)
    }

    fun getEndDate(): LocalDate? {
        return DateTimes.parseDate(endDateText)
    }

    fun setEndDate(endDate: LocalDate?) {
        endDateText = DateTimes.formatDate(endDate)
    }

    private fun getCreatedDate(): LocalDate {
        return DateTimes.parseDate(createdDateText) ?: LocalDate.MIN
    }

    private fun setCreatedDate(createdDate: LocalDate) {
        createdDateText = createdDate.toString()
    }

    private fun getLastUpdateDate(): LocalDate {
        return DateTimes.parseDate(lastUpdateText) ?: LocalDate.MIN
    }

    private fun setLastUpdateDate(lastUpdateDate: LocalDate) {
        lastUpdateText = lastUpdateDate.toString()
    }

    private fun setLabelMap(labelMap: Map<Int, String>) {
        // Builds a fresh list and swaps it in, so earlier labels are replaced rather than merged.
        // Blank labels are skipped here, but slot numbers are range-checked only on read.
        val slotLabels = RealmList<RealmSlotLabel>()
        slotLabels.addAll(
            labelMap
                .filterValues { !it.isBlank() }
                .map { (slot, label) ->
                    RealmSlotLabel().apply {
                        setSlot(slot)
                        setLabel(label)
                    }
                }
        )
        labels = slotLabels
    }

    fun copy(): RealmTimetable {
        // Round-trips through toTimetable, so the copy is unmanaged and loses any label outside 0
        // until firstDay or with blank text.
        return RealmTimetable(toTimetable(), accountId)
    }

    fun toTimetable(): Timetable {
        return Timetable(
            key,
            planner?.toPlanner(),
            title,
            color,
            getSlotUnit(),
            slotLength,
            getTimestampValue(),
            getRepeatType(),
            getStartDate(),
            getEndDate(),
            firstDay,
            getCreatedDate(),
            periodCount,
            getLabelMap().toMutableMap(),
            slotsPerDay,
            getLastUpdateDate(),
            workingDays.toMutableList()
        )
    }

    // Deletes the lessons of this timetable and then the timetable itself.
    fun refreshLessons() {
        val realm = getRealm()
        // Matches lessons through the linked timetable's _id field, which is this object's key.
        val lessons = realm.where(RealmLesson::class.java)
            .equalTo("timetable._id", key)
            .findAll()
        lessons.forEach { lesson ->
            lesson.deleteLesson()
        }
        // Runs last because a deleted object's fields can no longer be read. The deletes need an
        // open write transaction on this object's realm.
        deleteFromRealm()
    }

    constructor()

    constructor(timetable: Timetable, accountId: String?) {
        this.accountId = accountId ?: ""
        key = timetable.id
        planner = timetable.planner?.let { PlannerRecord(it, accountId) }
        title = timetable.title
        color = timetable.color
        setEndDate(timetable.endDate)
        setStartDate(timetable.startDate)
        repeatType = timetable.scheduling.value
        slotUnit = timetable.timeFormat.value
        slotLength = timetable.numberOfPeriods
        setTimestampValue(timetable.createdOn)
        // firstDay takes numberOfWeeks, so it is the bound getLabelMap applies to label slots.
        firstDay = timetable.numberOfWeeks
        setCreatedDate(timetable.startWeekDate)
        periodCount = timetable.startWeek
        setLabelMap(timetable.weekNamesByIndexOfWeek)
        this.slotsPerDay = timetable.shiftNumberOfDays
        setLastUpdateDate(timetable.shiftStartDay)
        workingDays = RealmList<Int>().apply {
            addAll(timetable.shiftDaysOfWeek)
        }
    }

    companion object
}
