/*
 * Shows a single-choice dialog of reminder lead times, writes the chosen minutes straight into
 * NotificationSettings.reminderMinutes and then calls onChanged. A SparseIntArray ties each minute
 * value to its list position. It is used both to preselect the stored value and to turn the picked
 * position back into minutes.
 */
package app.notify

import android.content.Context
import android.util.SparseIntArray
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import zalbevik.android.gradehelper.R

object ReminderDialog {
    @JvmStatic
    fun create(context: Context, onChanged: (() -> Unit)?): MaterialDialog {
        val settings = NotificationSettings(context)
        val reminderMinutes = settings.reminderMinutes

        val minutesArray = arrayOf(
            context.getString(R.string.text_reminder_instant),
            context.getString(R.string.text_reminder_before_minutes, 5),
            context.getString(R.string.text_reminder_before_minutes, 15),
            context.getString(R.string.text_reminder_before_minutes, 30),
            context.getString(R.string.text_reminder_before_minutes, 60)
        )

        // Maps reminder minutes to their position in the list
        val minutesIndexMapping = SparseIntArray().apply {
            // Keys are appended in ascending order, which keeps the SparseIntArray sorted.
            append(0, 0)
            append(5, 1)
            append(15, 2)
            append(30, 3)
            append(60, 4)
        }

        // A stored value other than 0, 5, 15, 30 or 60 yields -1 as the initial selection.
        val selectedIndex = minutesIndexMapping.get(reminderMinutes, -1)

        return MaterialDialog(context).apply {
            title(R.string.text_reminder_time_pick)
            positiveButton(R.string.text_ok)
            negativeButton(R.string.text_cancel)
            cornerRadius(null, R.dimen.dialog_corner_radius)

            listItemsSingleChoice(items = minutesArray.toList(), initialSelection = selectedIndex) { _, index, _ ->
                val key = minutesIndexMapping.indexOfValue(index)
                settings.reminderMinutes = minutesIndexMapping.keyAt(key)
                onChanged?.invoke()
            }
        }
    }
}
