/*
 * Builds a multi-choice weekday dialog that preselects the days stored in NotificationSettings and
 * passes the ticked days back as DayOfWeek values. create reads the stored set and hands it to
 * buildDialog. buildDialog converts indices both ways: stored days become zero-based list
 * positions, and chosen positions become day numbers. The dialog saves nothing itself, and any
 * persisting of the result is left to the onSelected callback.
 */
package app.notify

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import zalbevik.android.gradehelper.R
import java.time.DateTimeException
import java.time.DayOfWeek

object DaysOfWeekDialog {
    @JvmStatic
    fun create(context: Context, onSelected: (List<DayOfWeek>.() -> Unit)?): MaterialDialog {
        val settings = NotificationSettings(context)
        val selectedDays = settings.daysOfWeek

        return buildDialog(context, selectedDays, onSelected)
    }

    @JvmStatic
    fun buildDialog(
        context: Context,
        daysOfWeek: Set<DayOfWeek>,
        onSelected: (List<DayOfWeek>.() -> Unit)?
    ): MaterialDialog {
        return MaterialDialog(context).apply {
            cornerRadius(null, R.dimen.dialog_corner_radius)
            title(R.string.text_create_timetable_days)
            positiveButton(R.string.text_ok)
            negativeButton(R.string.text_cancel)

            // List indices are zero-based, DayOfWeek values start at 1
            listItemsMultiChoice(
                res = R.array.week_days,
                initialSelection = daysOfWeek.map { it.value - 1 }.toIntArray()
            ) { _, indices, _ ->
                onSelected?.invoke(
                    indices
                        .map { index -> index + 1 }
                        .mapNotNull { day ->
                            try {
                                // A chosen position 4 becomes 5, which DayOfWeek.of turns into
                                // FRIDAY.
                                DayOfWeek.of(day)
                            } catch (e: DateTimeException) {
                                // A list item beyond the seventh would give a number above 7; such
                                // items are dropped instead of throwing.
                                null
                            }
                        }
                        .toList()
                )
            }
        }
    }
}
