/*
 * Records the rescheduled and cancelled state for one instanceDate, with an optional new date and
 * optional start and end times given either in minutes or in periods. It is Parcelable through a
 * writeToParcel and a creator that must agree on field order, and it can be serialized with
 * kotlinx.serialization, using a custom serializer for its LocalDate fields.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer

@Serializable
open class LessonInstanceException(
    val isRescheduled: Boolean,
    val isCancelled: Boolean,
    @Serializable(with = LocalDateSerializer::class)
    val instanceDate: LocalDate,
    @Serializable(with = LocalDateSerializer::class)
    val rescheduledDate: LocalDate?,
    val timeStartInMinutes: Long?,
    val timeEndInMinutes: Long?,
    val timeStartInPeriods: Int?,
    val timeEndInPeriods: Int?
) : Parcelable {

    /**
     * Shorthand for flagging a date with no replacement date or times: all five optional values
     * are null.
     */
    constructor(
        isRescheduled: Boolean,
        isCancelled: Boolean,
        instanceDate: LocalDate
    ) : this(
        isRescheduled, isCancelled, instanceDate, null, null, null,
        null, null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as ints, 1 for true and 0 for false, and the reader treats any
        // non-zero value as true.
        out.writeInt(if (isRescheduled) 1 else 0)
        out.writeInt(if (isCancelled) 1 else 0)
        // writeSerializable accepts null, so rescheduledDate needs no separate flag, while the
        // four numeric fields do.
        out.writeSerializable(instanceDate)
        out.writeSerializable(rescheduledDate)
        // Minutes are written as longs and periods as ints, each after a 0/1 presence flag, so a
        // start of 540 minutes writes 1 and then 540L.
        if (timeStartInMinutes == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(timeStartInMinutes)
        }
        if (timeEndInMinutes == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeLong(timeEndInMinutes)
        }
        if (timeStartInPeriods == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(timeStartInPeriods)
        }
        if (timeEndInPeriods == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(timeEndInPeriods)
        }
    }

    companion object {
        class LessonInstanceExceptionCreator : Parcelable.Creator<LessonInstanceException> {
            override fun createFromParcel(parcel: Parcel): LessonInstanceException {
                // Kotlin evaluates these arguments left to right, so the reads happen in the same
                // order as the writes, and each flag decides whether the following long or int is
                // consumed. instanceDate is cast as non-null because it is a non-null property and
                // is therefore written non-null.
                return LessonInstanceException(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readSerializable() as LocalDate,
                    parcel.readSerializable() as LocalDate?,
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<out LessonInstanceException?> {
                return arrayOfNulls(size)
            }

        }

        @JvmField
        val CREATOR: Parcelable.Creator<LessonInstanceException> = LessonInstanceExceptionCreator()
    }
}
