/*
 * Shows a single-choice list of sort orders and maps the chosen position to a
 * GradeSortOptions.SortOrder, which is passed to the callback. Row 0 is preselected, so the dialog
 * opens with SUBJECT chosen.
 */
package app.dialog

import android.content.Context
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import zalbevik.android.gradehelper.GradeSortOptions
import zalbevik.android.gradehelper.R

object SortDialog {

    fun create(context: Context, behavior: DialogBehavior, callback: (GradeSortOptions.SortOrder) -> Unit): MaterialDialog {
        return MaterialDialog(context, behavior).apply {
            title(R.string.sort3)
            negativeButton(R.string.cancel)
            positiveButton(R.string.sort5)
            cornerRadius(res = R.dimen.dialog_corner_radius)

            // Positions map by index onto dialog_sort_items, so that array must keep this order.
            // An index above 4 matches no branch, and the callback is not called.
            listItemsSingleChoice(R.array.dialog_sort_items, initialSelection = 0) { _, index, _ ->
                when (index) {
                    0 -> {
                        callback(GradeSortOptions.SortOrder.SUBJECT)
                    }
                    1 -> {
                        callback(GradeSortOptions.SortOrder.RECENT)
                    }
                    2 -> {
                        callback(GradeSortOptions.SortOrder.OLDER)
                    }
                    3 -> {
                        callback(GradeSortOptions.SortOrder.HIGHER)
                    }
                    4 -> {
                        callback(GradeSortOptions.SortOrder.LOWER)
                    }
                }
            }
        }
    }

}
