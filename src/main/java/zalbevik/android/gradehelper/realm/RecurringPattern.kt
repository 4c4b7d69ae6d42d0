/*
 * Holds a recurrence rule (repeat type, interval, optional end date and optional day, week and
 * month selectors) that can be saved through kotlinx.serialization and passed between Android
 * components as a Parcelable. getDescription turns the rule into a short localized label.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order, and each
 * nullable set is encoded as a presence flag, then a size, then its elements.
 */
package zalbevik.android.gradehelper.realm

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import zalbevik.android.gradehelper.R
import java.text.MessageFormat
import java.time.LocalDate
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer

@Serializable
open class RecurringPattern(
    var recurringType: RecurringType,
    var separationCount: Int,
    var endDate: @Serializable(with = LocalDateSerializer::class) LocalDate? = null,
    var daysOfWeek: Set<Int>? = null,
    val weeksOfMonth: Set<Int>? = null,
    val daysOfMonth: Set<Int>? = null,
    val monthsOfYear: Set<Int>? = null
): Parcelable {
    /**
     * Copy constructor: the end date and sets are passed by reference, so the copy shares them
     * with the source pattern.
     */
    constructor(pattern: RecurringPattern): this(
        pattern.recurringType,
        pattern.separationCount,
        pattern.endDate,
        pattern.daysOfWeek,
        pattern.weeksOfMonth,
        pattern.daysOfMonth,
        pattern.monthsOfYear
    )

    fun getDescription(context: Context): String {
        // Any end date makes the rule count as custom, whatever its type or interval.
        if (endDate != null) {
            return context.getString(R.string.custom)
        }
        return when(recurringType) {
            RecurringType.DAILY -> {
                // separationCount is the number of skipped periods, so the shown interval is one
                // more; for example, 0 formats as every 1 day and 2 as every 3 days.
                MessageFormat.format(context.getString(R.string.every_n_days), (separationCount + 1))
            }
            RecurringType.WEEKLY -> {
                // Picking specific weekdays cannot be expressed as a plain interval, so such
                // weekly rules fall back to the custom label.
                if (daysOfWeek.isNullOrEmpty()) {
                    MessageFormat.format(context.getString(R.string.every_n_weeks), (separationCount + 1))
                } else {
                    context.getString(R.string.custom)
                }
            }
            RecurringType.MONTHLY -> {
                MessageFormat.format(context.getString(R.string.every_n_months), (separationCount + 1))
            }
            RecurringType.YEARLY -> {
                MessageFormat.format(context.getString(R.string.every_n_years), (separationCount + 1))
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(recurringType.name)
        dest.writeInt(separationCount)
        // A null end date is written too, so the reader gets null back in the same slot.
        dest.writeSerializable(endDate)
        dest.writeSet(daysOfWeek)
        dest.writeSet(weeksOfMonth)
        dest.writeSet(daysOfMonth)
        dest.writeSet(monthsOfYear)
    }

    // Writes a presence flag, followed by the size and the elements when present
    private fun Parcel.writeSet(set: Set<Int>?) {
        set?.let {
            writeInt(1)
            writeInt(it.size)
            it.forEach { v -> writeInt(v) }
        } ?: writeInt(0)
    }

    @Suppress("PARCELABLE_TYPE_NOT_SUPPORTED")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RecurringPattern> {
            override fun createFromParcel(source: Parcel): RecurringPattern {
                // The order of reads mirrors writeToParcel. A missing type string throws at the
                // non-null assertion, and an unknown name makes valueOf throw.
                val recurringType = RecurringType.valueOf(source.readString()!!)
                val separationCount = source.readInt()
                val endDate = source.readSerializable() as LocalDate?
                val daysOfWeek: Set<Int>?
                val weeksOfMonth: Set<Int>?
                val daysOfMonth: Set<Int>?
                val monthsOfYear: Set<Int>?

                daysOfWeek = source.readSet()
                weeksOfMonth = source.readSet()
                daysOfMonth = source.readSet()
                monthsOfYear = source.readSet()

                return RecurringPattern(
                    recurringType,
                    separationCount,
                    endDate,
                    daysOfWeek,
                    weeksOfMonth,
                    daysOfMonth,
                    monthsOfYear
                )
            }

            override fun newArray(size: Int): Array<RecurringPattern?> {
                return arrayOfNulls(size)
            }

            private fun Parcel.readSet(): Set<Int>? {
                return if (readInt() != 0) {
                    val size = readInt()
                    // The set is presized to the stored count, and LinkedHashSet keeps the
                    // elements in the order they were written.
                    LinkedHashSet<Int>(size).apply {
                        for (i in 0 until size) add(readInt())
                    }
                } else null
            }
        }
    }

    enum class RecurringType(val value: Int) {
        DAILY(1),
        WEEKLY(2),
        MONTHLY(3),
        YEARLY(4);

        companion object {
            /**
             * fromValue maps a stored integer code back to its constant and returns null for an
             * unknown code; for example, 5 gives null.
             */
            private val byValue = values().associateBy { it.value }

            fun fromValue(value: Int) = byValue[value]
            fun getDefault() = DAILY
        }
    }
}
