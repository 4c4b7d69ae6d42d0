/*
 * Turns a schedule time into display text, either as a period ordinal or as a clock time, chosen
 * by granularity.
 */
package app.billing

import android.content.Context
import app.livedata.OrdinalFormatter
import app.livedata.WeekdayText
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Timetable
import java.util.Locale

data class TimeFormatAndTime(
    private val timeFormat: Timetable.Granularity?,
    val timeInMinutes: Long?,
    private val timeInPeriods: Int?
) {
    /**
     * PERIOD puts the ordinal of timeInPeriods into a string resource. Any other granularity,
     * including null, formats timeInMinutes as a time. A null value for the chosen case gives
     * null.
     */
    fun format(context: Context, locale: Locale) = when (timeFormat) {
        Timetable.Granularity.PERIOD -> timeInPeriods?.let {
            context.getString(R.string.period_enumerated_item)
                .format(OrdinalFormatter.formatOrdinal(it, locale))
        }
        else -> timeInMinutes?.let {
            WeekdayText.formatMinuteOfDay(context, locale, it.toInt())
        }
    }
}
