/*
 * Builds the options sheet for a subject. It inflates a custom layout into a MaterialDialog, wires
 * the select, invite, edit and delete rows to caller callbacks, and adapts the invite and delete
 * rows to whether the subject is shared and owned. The dialog is returned without being shown, so
 * the caller decides when to show it.
 */
package presentation.timetable.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import zalbevik.android.gradehelper.R

object CollaborativeSubjectDialogs {
    
    fun createOptionsDialog(
        context: Context,
        selectCallback: () -> Unit,
        inviteCallback: () -> Unit,
        editCallback: () -> Unit,
        deleteCallback: () -> Unit,
        isShared: Boolean,
        isOwner: Boolean,
        dialogBehavior: DialogBehavior = MaterialDialog.DEFAULT_BEHAVIOR
    ): MaterialDialog {
        val dialog = MaterialDialog(context, dialogBehavior).apply {
            customView(R.layout.dialog_subject_options)
            cornerRadius(res = R.dimen.dialog_corner_radius)
        }
        
        // getCustomView reads the layout set by customView in the apply block above, so that call
        // must come first.
        val dialogView = dialog.getCustomView()
        
        dialogView.findViewById<View>(R.id.btn_select).setOnClickListener { view ->
            onSelectClicked(dialog, selectCallback, view)
        }
        
        dialogView.findViewById<View>(R.id.btn_invite).run {
            // Only a shared subject the user does not own hides invite. For example, isShared=true
            // with isOwner=false gives GONE, while isShared=true with isOwner=true, or any
            // unshared subject, keeps it visible.
            visibility = if (isShared && !isOwner) View.GONE else View.VISIBLE

            setOnClickListener { view ->
                onInviteClicked(dialog, inviteCallback, view)
            }
        }

        dialogView.findViewById<TextView>(R.id.btn_label).setText(R.string.menu_edit)
        dialogView.findViewById<View>(R.id.btn_edit).setOnClickListener { view ->
            onEditClicked(dialog, editCallback, view)
        }

        dialogView.findViewById<View>(R.id.btn_delete).setOnClickListener { view ->
            onDeleteClicked(dialog, deleteCallback, view)
        }

        dialogView.findViewById<ImageView>(R.id.ic_quantity).apply {
            // The same shared-and-not-owner test turns the delete row into a leave row: the exit
            // icon here and the leave label below. deleteCallback is still the callback invoked.
            setImageResource(
                if (isShared && !isOwner) {
                    R.drawable.ic_exit_to_app
                } else {
                    R.drawable.ic_delete
                }
            )
        }
        dialogView.findViewById<TextView>(R.id.txt_quantity).apply {
            if (isShared && !isOwner) {
                setText(R.string.menu_leave)
            } else {
                setText(R.string.menu_delete)
            }
        }
        return dialog
    }
    
    private fun onSelectClicked(
        dialog: MaterialDialog,
        selectCallback: () -> Unit,
        view: View
    ) {
        // Each handler closes the dialog before running its callback, so anything the callback
        // shows or changes happens with this sheet already dismissed.
        dialog.dismiss()
        selectCallback()
    }
    
    private fun onInviteClicked(
        dialog: MaterialDialog,
        inviteCallback: () -> Unit,
        view: View
    ) {
        dialog.dismiss()
        inviteCallback()
    }
    
    private fun onEditClicked(
        dialog: MaterialDialog,
        editCallback: () -> Unit,
        view: View
    ) {
        dialog.dismiss()
        editCallback()
    }
    
    private fun onDeleteClicked(
        dialog: MaterialDialog,
        deleteCallback: () -> Unit,
        view: View
    ) {
        dialog.dismiss()
        deleteCallback()
    }
}
