/*
 * Models one timed slot of a lesson on a given date, positioned by week and day indices and
 * bounded either in minutes of the day or in numbered periods, with optional recurrence and
 * per-instance exceptions. validate and fitsTimetable check the slot against a Timetable, whose
 * granularity decides which pair of bounds counts, and isValid combines them. writeToParcel and
 * CREATOR.createFromParcel must write and read the fields in the same fixed order, using int flags
 * to mark nullable values. The copy constructor produces an independent occurrence for editing.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import kotlin.jvm.JvmField
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer

@Serializable
open class LessonOccurrence(
    var id: String,
    var lessonId: String?,

    @Serializable(with = LocalDateSerializer::class)
    var date: LocalDate,
    var indexOfWeek: Int,
    var indexOfDay: Int,

    /**
     * Total number of minutes of the day since its beginning
     * */
    var timeStartInMinutes: Long?,

    /**
     * Total number of minutes of the day since its beginning
     * */
    var timeEndInMinutes: Long?,

    /**
     * Number corresponding to the nth period of the day
     * */
    var timeStartInPeriods: Int?,

    /**
     * Number corresponding to the nth period of the day
     * */
    var timeEndInPeriods: Int?,

    var isRecurring: Boolean = true,
    var recurringPattern: RecurringPattern?,
    var instanceExceptions: Map<String, LessonInstanceException>? = null
) : Parcelable {

    /**
     * Copies recurringPattern through RecurringPattern(it) and copies the exceptions into a new
     * mutable map, so changing the copy's map leaves the original's map untouched; the
     * LessonInstanceException values inside the map are shared, not copied.
     */
    constructor(occurrence: LessonOccurrence) : this(
        id = occurrence.id,
        lessonId = occurrence.lessonId,
        date = occurrence.date,
        indexOfWeek = occurrence.indexOfWeek,
        indexOfDay = occurrence.indexOfDay,
        timeStartInMinutes = occurrence.timeStartInMinutes,
        timeEndInMinutes = occurrence.timeEndInMinutes,
        timeStartInPeriods = occurrence.timeStartInPeriods,
        timeEndInPeriods = occurrence.timeEndInPeriods,
        isRecurring = occurrence.isRecurring,
        recurringPattern = occurrence.recurringPattern?.let {
            RecurringPattern(it)
        },
        instanceExceptions = occurrence.instanceExceptions?.toMutableMap()
    )

    enum class OccurrenceIssue {
        START_MISSING,
        END_MISSING,
        START_OUT_OF_BOUNDS,
        END_OUT_OF_BOUNDS,
        END_BEFORE_START
    }

    /**
     * Only a recurring occurrence with no pattern is checked: SHIFT needs indexOfDay >= 0 and
     * WEEKLY needs indexOfWeek >= 0. For example, a WEEKLY, recurring, pattern-less occurrence
     * with indexOfWeek -1 fails; any non-recurring one passes.
     */
    private fun fitsTimetable(timetable: Timetable): Boolean = when (timetable.scheduling) {
        Timetable.TimetableType.SHIFT ->
            if (isRecurring && recurringPattern == null) indexOfDay >= 0
            else true

        Timetable.TimetableType.WEEKLY ->
            if (isRecurring && recurringPattern == null) indexOfWeek >= 0
            else true
    }

    /**
     * Returns only the first issue found, checking presence, then bounds, then order; HOUR
     * granularity reads only the minute fields and PERIOD only the period fields, so the other
     * pair may be null without effect.
     */
    fun validate(timetable: Timetable): OccurrenceIssue? = when (timetable.timeFormat) {
        Timetable.Granularity.HOUR -> {
            val startMinutes = timeStartInMinutes
            val endMinutes = timeEndInMinutes
            when {
                startMinutes == null -> OccurrenceIssue.START_MISSING
                endMinutes == null -> OccurrenceIssue.END_MISSING
                // Equal bounds also count as END_BEFORE_START here, e.g. start 600 and end 600; in
                // PERIOD mode equal periods pass.
                startMinutes >= endMinutes -> OccurrenceIssue.END_BEFORE_START
                else -> null
            }
        }

        Timetable.Granularity.PERIOD -> {
            val startPeriod = timeStartInPeriods
            val endPeriod = timeEndInPeriods
            when {
                startPeriod == null -> OccurrenceIssue.START_MISSING
                endPeriod == null -> OccurrenceIssue.END_MISSING
                // Periods are 1-based and inclusive: with numberOfPeriods 6, both 0 and 7 are out
                // of bounds, and if numberOfPeriods is below 1 the range is empty, so every start
                // fails.
                !(1..timetable.numberOfPeriods).contains(startPeriod) -> OccurrenceIssue.START_OUT_OF_BOUNDS
                !(1..timetable.numberOfPeriods).contains(endPeriod) -> OccurrenceIssue.END_OUT_OF_BOUNDS
                // Checked only after both bounds are in range, so 3..3 (a one-period lesson) is
                // valid while 4..2 is not.
                endPeriod < startPeriod -> OccurrenceIssue.END_BEFORE_START
                else -> null
            }
        }
    }

    fun isValid(timetable: Timetable): Boolean =
        validate(timetable) == null && fitsTimetable(timetable)

    override fun describeContents(): Int = 0

    /**
     * Each nullable number is written as an int flag, 1 followed by the value or 0 alone, e.g.
     * timeStartInMinutes 480 becomes 1, 480L and null becomes 0; createFromParcel relies on this
     * exact order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(lessonId)
        writeSerializable(date)
        writeInt(indexOfWeek)
        writeInt(indexOfDay)
        timeStartInMinutes?.let {
            writeInt(1)
            writeLong(it)
        } ?: writeInt(0)
        timeEndInMinutes?.let {
            writeInt(1)
            writeLong(it)
        } ?: writeInt(0)
        timeStartInPeriods?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        timeEndInPeriods?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        writeInt(if (isRecurring) 1 else 0)
        writeParcelable(recurringPattern, flags)
        // The map is written as a presence flag, its size, then key and value pairs in iteration
        // order.
        instanceExceptions?.let {
            writeInt(1)
            writeInt(it.size)
            for ((key, value) in it) {
                writeValue(key)
                writeParcelable(value, flags)
            }
        } ?: writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LessonOccurrence> =
            object : Parcelable.Creator<LessonOccurrence> {
                override fun createFromParcel(parcel: Parcel): LessonOccurrence {
                    val id = parcel.readString() as String
                    val lessonId = parcel.readString()
                    val date = parcel.readSerializable() as LocalDate
                    val indexOfWeek = parcel.readInt()
                    val indexOfDay = parcel.readInt()
                    val timeStartInMinutes = if (parcel.readInt() == 0) null else parcel.readLong()
                    val timeEndInMinutes = if (parcel.readInt() == 0) null else parcel.readLong()
                    val timeStartInPeriods = if (parcel.readInt() == 0) null else parcel.readInt()
                    val timeEndInPeriods = if (parcel.readInt() == 0) null else parcel.readInt()
                    val isRecurring = parcel.readInt() != 0
                    // Uses this class's loader, so the reader needs the RecurringPattern class on
                    // that loader.
                    val recurringPattern: RecurringPattern? =
                        parcel.readParcelable(LessonOccurrence::class.java.classLoader)
                    // A LinkedHashMap keeps the pairs in the order they were written, and a 0 flag
                    // restores null rather than an empty map.
                    var instanceExceptions: LinkedHashMap<String, LessonInstanceException>? = null
                    if (parcel.readInt() != 0) {
                        var i = 0
                        val size = parcel.readInt()
                        val linkedHashMap = LinkedHashMap<String, LessonInstanceException>(size)
                        while (i != size) {
                            linkedHashMap[parcel.readValue(LessonOccurrence::class.java.classLoader) as String] =
                                parcel.readParcelable(LessonOccurrence::class.java.classLoader)!!
                            i++
                        }
                        instanceExceptions = linkedHashMap
                    }
                    return LessonOccurrence(
                        id,
                        lessonId,
                        date,
                        indexOfWeek,
                        indexOfDay,
                        timeStartInMinutes,
                        timeEndInMinutes,
                        timeStartInPeriods,
                        timeEndInPeriods,
                        isRecurring,
                        recurringPattern,
                        instanceExceptions
                    )
                }

                override fun newArray(size: Int): Array<LessonOccurrence?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
