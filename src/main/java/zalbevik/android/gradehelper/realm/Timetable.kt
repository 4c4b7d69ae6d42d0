/*
 * Holds a timetable's settings and passes it between Android components as a Parcelable. The class
 * is also marked for kotlinx.serialization. It can be scheduled weekly or as a shift cycle, and
 * the weekly fields and shift fields sit side by side. writeToParcel writes the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in exactly that order, so the two must
 * always be changed together. The nested enums travel through a parcel by constant name, while
 * fromValue maps their numeric values.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer
import serializers.LocalDateTimeSerializer
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime

@Serializable
open class Timetable(
    var id: String,
    val planner: Planner?,
    var title: String,
    var color: Int,
    val timeFormat: Granularity,
    var numberOfPeriods: Int,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?,
    val scheduling: TimetableType,
    @Serializable(with = LocalDateSerializer::class)
    var startDate: LocalDate?,
    @Serializable(with = LocalDateSerializer::class)
    var endDate: LocalDate?,
    var numberOfWeeks: Int,
    @Serializable(with = LocalDateSerializer::class)
    val startWeekDate: LocalDate,
    var startWeek: Int,
    var weekNamesByIndexOfWeek: MutableMap<Int, String>,
    var shiftNumberOfDays: Int,
    @Serializable(with = LocalDateSerializer::class)
    var shiftStartDay: LocalDate,
    var shiftDaysOfWeek: MutableList<Int>
) : Parcelable  {

    /**
     * The numeric values skip 2, so fromValue returns null for any unlisted number; for example,
     * fromValue(2) is null.
     */
    enum class TimetableType(val value: Int) {
        WEEKLY(1),
        SHIFT(3);
        companion object {
            private val DEFAULT = WEEKLY

            /**
             * Built once from entries, so a lookup by numeric value is a single map get.
             */
            private val valueMap = TimetableType.entries.associateBy(TimetableType::value)

            fun getDefault() = DEFAULT
            fun fromValue(value: Int): TimetableType? = valueMap[value]
        }
    }

    enum class Granularity(val value: Int) {
        HOUR(1),
        PERIOD(2);
        companion object {
            private val DEFAULT = HOUR

            private val valueMap = Granularity.entries.associateBy(Granularity::value)

            fun getDefault() = DEFAULT
            fun fromValue(value: Int): Granularity? = valueMap[value]
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Timetable> = object : Parcelable.Creator<Timetable> {
            override fun createFromParcel(source: Parcel): Timetable {
                // Each read must match the write at the same position in writeToParcel; a read out
                // of order shifts every later field.
                return Timetable(
                    id = source.readString()!!,
                    planner = if (source.readInt() == 0) null
                    else Planner.CREATOR.createFromParcel(source),
                    title = source.readString()!!,
                    color = source.readInt(),
                    timeFormat = enumValueOf(source.readString()!!),
                    numberOfPeriods = source.readInt(),
                    createdOn = source.readSerializable() as LocalDateTime?,
                    scheduling = enumValueOf(source.readString()!!),
                    startDate = source.readSerializable() as LocalDate?,
                    endDate = source.readSerializable() as LocalDate?,
                    numberOfWeeks = source.readInt(),
                    startWeekDate = source.readSerializable() as LocalDate,
                    startWeek = source.readInt(),
                    weekNamesByIndexOfWeek = mutableMapOf<Int, String>().also {
                        // The count comes first, then that many key/value pairs; if a key repeats,
                        // the later value wins.
                        repeat(source.readInt()) { _ ->
                            it[source.readInt()] = source.readString()!!
                        }
                    },
                    shiftNumberOfDays = source.readInt(),
                    shiftStartDay = source.readSerializable() as LocalDate,
                    shiftDaysOfWeek = mutableListOf<Int>().also { mutableList ->
                        repeat(source.readInt()) {
                            mutableList.add(source.readInt())
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<Timetable?> = arrayOfNulls(size)
        }

        /**
         * Monday to Friday in order, shared by every instance.
         */
        val workingDays: List<DayOfWeek> = listOf(
            DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY, DayOfWeek.FRIDAY
        )
    }

    override fun describeContents() = 0

    /**
     * The layout here is the contract that createFromParcel depends on.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // The 0/1 flag tells the reader whether planner data follows.
        if(planner == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            planner.writeToParcel(out, flags)
        }
        out.writeString(title)
        out.writeInt(color)
        out.writeString(timeFormat.name)
        out.writeInt(numberOfPeriods)
        // A null date survives the round trip through the nullable casts, but startWeekDate and
        // shiftStartDay are cast to non-null types when read.
        out.writeSerializable(createdOn)
        out.writeString(scheduling.name)
        out.writeSerializable(startDate)
        out.writeSerializable(endDate)
        out.writeInt(numberOfWeeks)
        out.writeSerializable(startWeekDate)
        out.writeInt(startWeek)
        // The size goes ahead of the pairs so the reader knows how many to read; with distinct
        // keys, the rebuilt map has the same contents whatever the entry order.
        out.writeInt(weekNamesByIndexOfWeek.size)
        for(e in weekNamesByIndexOfWeek.entries) {
            out.writeInt(e.key)
            out.writeString(e.value)
        }
        out.writeInt(shiftNumberOfDays)
        out.writeSerializable(shiftStartDay)
        // The same count-then-items layout applies here, and the list is rebuilt in the order it
        // was written.
        out.writeInt(shiftDaysOfWeek.size)
        for(shiftDayOfWeek in shiftDaysOfWeek) {
            out.writeInt(shiftDayOfWeek)
        }
    }
}
