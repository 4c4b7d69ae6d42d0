/*
 * Identifies a planner by id, a changeable name and an optional creation time, and carries it
 * through kotlinx serialization or an Android Parcel.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import kotlin.jvm.JvmField
import kotlinx.serialization.Serializable
import serializers.LocalDateTimeSerializer

@Serializable
data class Planner(
    val id: String,
    var name: String,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Planner> {
            // Reads fields in writeToParcel's order; id and name must be non-null, while createdOn
            // is cast as nullable so a null written out reads back as null.
            override fun createFromParcel(parcel: Parcel) = Planner(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                createdOn = parcel.readSerializable() as LocalDateTime?
            )

            override fun newArray(size: Int): Array<Planner?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The order here must stay in step with createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeSerializable(createdOn)
    }
}
