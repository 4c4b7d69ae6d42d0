package app.dialog.options

import V2.DialogBehavior
import V2.MaterialDialog
import a3.a_2
import android.content.Context
import android.view.View

/**
 * Builds a dialog whose three actions each close the dialog and then run their own callback.
 */
object OptionsDialogFactory {
    fun createDialog(
        context: Context,
        openCallback: () -> Unit,
        editCallback: () -> Unit,
        deleteCallback: () -> Unit,
        dialogBehavior: DialogBehavior = MaterialDialog.N.a(),
        showOpen: Boolean = true,
        showEdit: Boolean = true,
        showDelete: Boolean = true
    ): MaterialDialog {
        return MaterialDialog(context, dialogBehavior).apply dialog@{
            a_2.b(this, R.layout.dialog_options, null, false, false, false, false, 58, null)
            MaterialDialog.e(this, null, R.drawable.baseline_edit_24, 1, null)
            
            val dialogView = a_2.c(this)
            
            // Handle open button
            dialogView.findViewById<View>(R.id.action_open).apply {
                // GONE, not INVISIBLE, so a hidden action leaves no empty space in the layout.
                visibility = if (showOpen) View.VISIBLE else View.GONE
                setOnClickListener {
                    // this@dialog is needed because inside the button's apply block, this is the
                    // button view, not the dialog.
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
        // Dismiss comes first, so the dialog is already closed when the callback runs, even if the
        // callback throws.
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
