/*
 * Models one teacher: an id, an optional planner, first and last name, a favorite flag, an image
 * filename, a creation time and an optional list of TeacherField entries. The class is marked for
 * kotlinx serialization, with createdOn handled by LocalDateTimeSerializer, and also implements
 * Parcelable by hand. writeToParcel and ParcelCreator.createFromParcel must keep the same field
 * order and the same presence markers, so a change to one needs the same change in the other.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import kotlinx.serialization.Serializable
import serializers.LocalDateTimeSerializer

@Serializable
class Teacher(
    var id: String,
    var planner: Planner?,
    val firstName: String?,
    val lastName: String,
    var isFavorite: Boolean,
    var imageFilename: String?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?,
    var fields: List<TeacherField>?
) : Parcelable {

    /**
     * Leaves out the first name when it is null: firstName "Ana" with lastName "Berg" gives "Ana
     * Berg", while a null firstName gives just "Berg".
     */
    val fullName get() = if (firstName == null) lastName else "$firstName $lastName"

    /**
     * toList gives the copy its own list instance, but the planner and each TeacherField inside
     * the list are the same objects in both teachers.
     */
    constructor(teacher: Teacher) : this(
        teacher.id,
        teacher.planner,
        teacher.firstName,
        teacher.lastName,
        teacher.isFavorite,
        teacher.imageFilename,
        teacher.createdOn,
        teacher.fields?.toList()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all eight properties; fields compares as lists, so order matters and each entry
     * uses TeacherField.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Teacher) return false

        if (id != other.id) return false
        if (planner != other.planner) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (isFavorite != other.isFavorite) return false
        if (imageFilename != other.imageFilename) return false
        if (createdOn != other.createdOn) return false
        if (fields != other.fields) return false

        return true
    }

    /**
     * Mixes the same eight properties as equals; a null property adds 0 because Kotlin's hashCode
     * on a null reference returns 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + planner.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + imageFilename.hashCode()
        result = 31 * result + createdOn.hashCode()
        result = 31 * result + fields.hashCode()
        return result
    }

    override fun toString(): String {
        return "Teacher(id=$id, planner=$planner, firstName=$firstName, lastName=$lastName, isFavorite=$isFavorite, imageFilename=$imageFilename, createdOn=$createdOn, fields=$fields)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Teacher> = ParcelCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A 0 or 1 marker goes before the planner so the reader knows whether a planner record
        // follows.
        if (planner == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            planner!!.writeToParcel(dest, flags)
        }
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeString(imageFilename)
        dest.writeSerializable(createdOn)
        // A null list writes 0; otherwise 1, then the size, then each entry, so two fields give 1,
        // 2 and then two TeacherField records.
        if (fields == null) {
            dest.writeInt(0)
        } else {
            val fields = this.fields!!
            dest.writeInt(1)
            dest.writeInt(fields.size)
            for (i in fields) {
                i.writeToParcel(dest, flags)
            }
        }
    }

    class ParcelCreator : Parcelable.Creator<Teacher> {
        override fun createFromParcel(source: Parcel): Teacher {
            // Reads values in exactly the order writeToParcel writes them; id and lastName must be
            // non-null in the parcel or the !! throws.
            return Teacher(
                source.readString()!!,
                (if (source.readInt() == 0) null
                else Planner.CREATOR.createFromParcel(source)),
                source.readString(),
                source.readString()!!,
                source.readInt() != 0,
                source.readString(),
                source.readSerializable() as LocalDateTime?,
                (if (source.readInt() == 0) null
                else run {
                    val count = source.readInt()
                    val fields = ArrayList<TeacherField>(count)
                    repeat(count) {
                        fields.add(TeacherField.CREATOR.createFromParcel(source))
                    }
                    fields
                })
            )
        }

        override fun newArray(size: Int): Array<Teacher?> {
            return arrayOfNulls(size)
        }

    }
}
