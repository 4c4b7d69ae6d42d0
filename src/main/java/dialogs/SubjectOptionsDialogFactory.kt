package dialogs

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import zalbevik.android.gradehelper.R

/**
 * The options of a subject in the shared timetable's subject picker (written from its caller,
 * presentation.timetable.dialog.SubjectPickerBottomSheetDialogFragment; the lesson editor's picker has its own,
 * app.dialog.options.OptionsDialogFactory): open, edit and delete, each closing the dialog and running its action.
 */
object SubjectOptionsDialogFactory {
    fun createDialog(
        context: Context,
        onEditClick: () -> Unit,
        onSecondaryClick: () -> Unit,
        onDeleteClick: () -> Unit,
        showEditOption: Boolean,
    ): MaterialDialog {
        val actions = listOfNotNull(
            if (showEditOption) R.string.subject_option_open to onEditClick else null,
            R.string.menu_edit to onSecondaryClick,
            R.string.menu_delete to onDeleteClick,
        )
        return MaterialDialog(context)
            .cornerRadius(res = R.dimen.dialog_corner_radius)
            .listItems(items = actions.map { context.getString(it.first) }) { _, index, _ -> actions[index].second() }
    }
}
