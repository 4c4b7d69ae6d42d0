/*
 * Holds a named holiday date range, with an optional planner and a pushSchedule flag, and is
 * passed through Parcels by hand. writeToParcel and CREATOR must handle the fields in the same
 * order, or reading back mixes up values.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable

import java.time.LocalDate

data class Holiday(
    val id: String,
    val planner: Planner?,
    var name: String,
    var startDate: LocalDate,
    var endDate: LocalDate,
    var pushSchedule: Boolean
) : Parcelable {

    fun isValidRange(): Boolean {
        // Equal dates pass the check, so a holiday of one day is valid.
        return endDate >= startDate
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A 0/1 marker comes first so the reader knows whether planner data follows.
        if (planner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            planner.writeToParcel(parcel, flags)
        }
        parcel.writeString(name)
        // Each date is written as a Serializable and read back with a cast to LocalDate.
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeInt(if (pushSchedule) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Holiday> = object : Parcelable.Creator<Holiday> {
            override fun createFromParcel(parcel: Parcel): Holiday {
                return Holiday(
                    id = parcel.readString()!!,
                    planner = if (parcel.readInt() == 0) null else Planner.CREATOR.createFromParcel(parcel),
                    name = parcel.readString()!!,
                    startDate = parcel.readSerializable() as LocalDate,
                    endDate = parcel.readSerializable() as LocalDate,
                    pushSchedule = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Holiday?> {
                return arrayOfNulls(size)
            }
        }
    }
}
