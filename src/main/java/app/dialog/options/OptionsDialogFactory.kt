/*
 * Builds a Material dialog that offers open, edit and delete actions in one shared custom layout.
 * createDialog shows or hides each action according to its flag, and wires each click to a private
 * handler that closes the dialog and then runs the matching callback passed in by the caller.
 */
package app.dialog.options

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.R

object OptionsDialogFactory {
    fun createDialog(
        context: Context,
        openCallback: () -> Unit,
        editCallback: () -> Unit,
        deleteCallback: () -> Unit,
        dialogBehavior: DialogBehavior = MaterialDialog.DEFAULT_BEHAVIOR,
        showOpen: Boolean = true,
        showEdit: Boolean = true,
        showDelete: Boolean = true
    ): MaterialDialog {
        // The dialog@ label lets the click listeners below reach the dialog, since inside the
        // nested apply blocks this refers to the button view.
        return MaterialDialog(context, dialogBehavior).apply dialog@{
            customView(R.layout.dialog_options)
            cornerRadius(res = R.dimen.dialog_corner_radius)
            
            // getCustomView works only after the customView call above has set the layout.
            val dialogView = getCustomView()
            
            // Handle open button
            dialogView.findViewById<View>(R.id.action_open).apply {
                // GONE rather than INVISIBLE drops a hidden action from the layout, so it leaves
                // no blank gap.
                visibility = if (showOpen) View.VISIBLE else View.GONE
                setOnClickListener {
                    handleOpenClick(this@dialog, openCallback, it)
                }
            }
            
            // Handle edit button
            dialogView.findViewById<View>(R.id.action_edit).apply {
                visibility = if (showEdit) View.VISIBLE else View.GONE
                setOnClickListener {
                    handleEditClick(this@dialog, editCallback, it)
                }
            }
            
            // Handle delete button
            dialogView.findViewById<View>(R.id.action_delete).apply {
                visibility = if (showDelete) View.VISIBLE else View.GONE
                setOnClickListener {
                    handleDeleteClick(this@dialog, deleteCallback, it)
                }
            }
        }
    }
    
    private fun handleOpenClick(dialog: MaterialDialog, callback: () -> Unit, option: View) {
        // The dialog closes before the callback runs, so anything the callback opens is not shown
        // under this dialog.
        dialog.dismiss()
        callback()
    }
    
    private fun handleEditClick(dialog: MaterialDialog, callback: () -> Unit, option: View) {
        dialog.dismiss()
        callback()
    }
    
    private fun handleDeleteClick(dialog: MaterialDialog, callback: () -> Unit, option: View) {
        dialog.dismiss()
        callback()
    }
}
