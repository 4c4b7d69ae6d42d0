/*
 * Pairs one piece of teacher contact data, held as text, with a Type. Each Type carries a numeric
 * code plus drawable and string resource ids for its icon and label, and fromCode turns a code
 * back into a Type. Like Teacher, it is marked for kotlinx serialization and is Parcelable,
 * written as the type's name followed by the value.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import zalbevik.android.gradehelper.R
import kotlinx.serialization.Serializable

/**
 * This object is associated to a [Teacher] object.
 */
@Serializable
class TeacherField(val type: Type, val value: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TeacherField) return false

        if (type != other.type) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "TeacherField(type=$type, value=$value)"
    }

    /**
     * The enum Type.
     */
    enum class Type constructor(
        val code: Int,
        val iconRes: Int,
        val labelRes: Int
    ) {
        NOT_SPECIFIED(
            0,
            R.drawable.ic_teacher_type_other,
            R.string.teacher_field_other
        ),
        PHONE(
            1,
            R.drawable.ic_teacher_type_phone,
            R.string.teacher_field_phone
        ),
        MAIL(
            2,
            R.drawable.ic_teacher_type_mail,
            R.string.teacher_field_mail
        ),
        ADDRESS(
            3,
            R.drawable.ic_teacher_type_address,
            R.string.teacher_field_address
        ),
        OFFICE_HOURS(
            4,
            R.drawable.ic_teacher_type_office_hours,
            R.string.teacher_field_office_hours
        ),
        WEBSITE(
            5,
            R.drawable.ic_teacher_type_website,
            R.string.teacher_field_website
        );


        companion object {
            /**
             * Built once from all entries keyed by code; codes must stay unique or a later entry
             * replaces an earlier one in the map.
             */
            private val BY_CODE: Map<Int, Type> = entries.associateBy { it.code }

            /**
             * Unknown codes fall back to NOT_SPECIFIED instead of failing: fromCode(4) gives
             * OFFICE_HOURS, and fromCode(9) gives NOT_SPECIFIED.
             */
            fun fromCode(code: Int): Type {
                return BY_CODE[code] ?: NOT_SPECIFIED
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeacherField> = ParcelCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The enum name, not its code, is written, so renaming an entry stops parcels written with
        // the old name from being read.
        dest.writeString(type.name)
        dest.writeString(value)
    }

    class ParcelCreator : Parcelable.Creator<TeacherField> {
        override fun createFromParcel(source: Parcel): TeacherField {
            // valueOf throws IllegalArgumentException on a name with no matching entry, and a null
            // string for either value fails at !!.
            return TeacherField(Type.valueOf(source.readString()!!), source.readString()!!)
        }

        override fun newArray(size: Int): Array<TeacherField?> {
            return arrayOfNulls(size)
        }

    }
}
