/*
 * Holds one named, dated period of a planner, serialized by kotlinx with the dates written as
 * startOn and endOn, and passed between Android components as a Parcelable. A term is valid only
 * when both dates are set and the start does not come after the end. Date lookups and findByDate
 * rely on that check. writeToParcel and CREATOR must handle the fields in the same order, with a
 * 0/1 flag before the optional planner.
 */
package zalbevik.android.gradehelper.realm

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import zalbevik.android.gradehelper.R
import app.livedata.OrdinalFormatter
import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer

@Serializable
class Term(

    var id: Long,

    var planner: Planner?,

    var name: String?,

    @Suppress("PropertyName")
    @SerialName("startOn")
    @Serializable(with = LocalDateSerializer::class)
    var start_on: LocalDate?,

    @Suppress("PropertyName")
    @SerialName("endOn")
    @Serializable(with = LocalDateSerializer::class)
    var end_on: LocalDate?,

) : Parcelable {

    /**
     * Copies each field by reference, so the copy and the source share the same Planner object.
     */
    constructor(term: Term) : this(
        term.id,
        term.planner,
        term.name,
        term.start_on,
        term.end_on,
    )

    /**
     * A one-day term, where start equals end, counts as valid.
     */
    fun isValid() = start_on != null && end_on != null && start_on!! <= end_on!!

    /**
     * Both ends are inclusive. An invalid term contains no date, so the non-null assertions only
     * run after isValid has checked both dates.
     */
    fun containsDate(date: LocalDate) =
        isValid() && start_on!! <= date && end_on!! >= date


    // Without a name, the label is the ordinal of the id followed by the period label.
    fun getDisplayName(context: Context, locale: Locale): String {
        // A blank name such as "  " also takes the fallback. For id 2, the label is
        // OrdinalFormatter's ordinal for 2, a space, then the period string.
        return if (name.isNullOrBlank()) {
            String.format(
                locale, "%s %s",
                OrdinalFormatter.formatOrdinal(id.toInt(), locale),
                context.getString(R.string.period)
            )
        } else name!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Term) return false

        if (id != other.id) return false
        if (planner != other.planner) return false
        if (name != other.name) return false
        if (start_on != other.start_on) return false
        if (end_on != other.end_on) return false

        return true
    }

    /**
     * Uses the same five fields as equals, so terms that are equal also hash the same.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (planner?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (start_on?.hashCode() ?: 0)
        result = 31 * result + (end_on?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Term(id=$id, planner=$planner, name=$name, startOn=$start_on, endOn=$end_on)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)

        // The flag tells createFromParcel whether planner bytes follow.
        if (planner == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            planner!!.writeToParcel(out, flags)
        }

        out.writeString(name)
        out.writeSerializable(start_on)
        out.writeSerializable(end_on)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Term> {
            override fun createFromParcel(parcel: Parcel): Term {
                val id = parcel.readLong()

                // Any nonzero value is read as "planner present", which mirrors the 1 written
                // above.
                val plannerMode = parcel.readInt()
                val planner = if (plannerMode == 0) {
                    null
                } else {
                    Planner.CREATOR.createFromParcel(parcel)
                }

                val name = parcel.readString()
                // The cast is nullable because a null date is written and read back as null.
                val startOn = parcel.readSerializable() as LocalDate?
                val endOn = parcel.readSerializable() as LocalDate?
                return Term(id, planner, name, startOn, endOn)
            }

            override fun newArray(size: Int): Array<Term?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns the first containing term in list order, so when terms overlap the earlier one
         * wins. Returns null when no term matches.
         */
        fun findByDate(list: List<Term>, date: LocalDate) = list.firstOrNull { it.containsDate(date) }
    }
}
