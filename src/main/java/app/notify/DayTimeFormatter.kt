/*
 * Turns notification settings into display text: a set of weekdays, a week interval and a set of
 * times of day each become one localized string. Empty or non-positive input maps to a fixed
 * resource string. The two set formatters sort their items and join them with commas.
 */
package app.notify

import android.content.Context
import zalbevik.android.gradehelper.R
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import view.extensions.StringUtils

object DayTimeFormatter {
    fun formatDaysOfWeek(
        context: Context,
        daysOfWeek: Set<DayOfWeek>,
        style: TextStyle,
        locale: Locale,
    ): String = when {
        daysOfWeek.isEmpty() -> context.getString(R.string.off)
        // A set cannot repeat a day, so a size equal to the number of DayOfWeek values means all
        // seven days are chosen, and the every-day string replaces the list.
        daysOfWeek.size == DayOfWeek.values().size -> {
            context.getString(R.string.every_day)
        }
        else -> {
            StringBuilder().apply {
                // Sorting follows DayOfWeek's own order, Monday first, so {SUNDAY, MONDAY} prints
                // Monday before Sunday whatever the locale's first day of the week is.
                daysOfWeek
                    .sorted()
                    .forEach {
                        // The builder is empty only before the first item, so the separator goes
                        // between items and never leads.
                        if (isNotEmpty()) {
                            append(", ")
                        }

                        append(
                            StringUtils.capitalize(
                                it.getDisplayName(style, locale)
                            )
                        )
                    }
            }.toString()
        }
    }

    fun formatWeekCount(
        context: Context,
        weeks: Int,
    ): String = when {
        // Zero and negative counts both read as disabled; a positive count such as 2 is passed as
        // the argument of the week_count_every string.
        weeks <= 0 -> {
            context.getString(R.string.disabled)
        }
        else -> {
            context.getString(R.string.week_count_every, weeks)
        }
    }

    fun formatTimesOfDay(
        context: Context,
        timesOfDay: Set<LocalTime>,
    ): String = when {
        timesOfDay.isEmpty() -> {
            context.getString(R.string.lessons_empty)
        }
        else -> {
            StringBuilder().apply {
                timesOfDay
                    .sorted()
                    .forEach {
                        if (isNotEmpty()) {
                            append(", ")
                        }

                        // Times use a short localized time style from the JVM's default format
                        // locale, not a locale passed in as formatDaysOfWeek takes.
                        append(
                            it.format(
                                DateTimeFormatter.ofLocalizedTime(
                                    FormatStyle.SHORT
                                )
                            )
                        )
                    }
            }.toString()
        }
    }

}
