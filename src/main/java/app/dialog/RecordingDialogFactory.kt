/*
 * Builds the details dialog for one recording, described by a Bundle, and a follow-up bottom sheet
 * for renaming it. The details views are filled in from the onShow callback, so binding happens
 * when the dialog is shown rather than when it is built. The edit and delete buttons both close
 * the details dialog first. Edit then opens the rename sheet; delete runs the caller's callback. A
 * null onDelete leaves delete doing only the close, and a null onRename leaves the sheet's OK
 * button doing nothing.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.*
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.*
import com.afollestad.materialdialogs.customview.*
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import zalbevik.android.gradehelper.R
import view.extensions.StringUtils

object RecordingDialogFactory {

    fun createRecordingDialog(
            context: Context,
            recordingData: Bundle,
            behavior: DialogBehavior,
            onRename: ((dialog: MaterialDialog, newName: String) -> Unit)?,
            onDelete: (() -> Unit)?
    ): MaterialDialog {
        return MaterialDialog(context, behavior).apply {
            negativeButton(R.string.dialog_negative_close)
            customView(R.layout.dialog_recoding, scrollable = true, noVerticalPadding = true)
            cornerRadius(res = R.dimen.radius_dialog)
            // The callbacks are passed on to bindDialog, which attaches them to the buttons inside
            // the shown layout.
            onShow {
                bindDialog(it, recordingData, context, onRename, onDelete)
            }
        }
    }

    private fun bindDialog(
        dialog: MaterialDialog,
        recordingData: Bundle,
        context: Context,
        onRename: ((dialog: MaterialDialog, newName: String) -> Unit)?,
        onDelete: (() -> Unit)?
    ) {
        val btnEdit = dialog.findViewById<Button>(R.id.btn_dialog_recording_edit)
        val btnDelete = dialog.findViewById<Button>(R.id.btn_dialog_recording_delete)
        val tvFilename = dialog.findViewById<TextView>(R.id.tv_filename)
        val tvRecorded = dialog.findViewById<TextView>(R.id.tv_recorded)

        // Missing keys fall back to an empty filename and to "-" for the date, and that fallback
        // still goes through StringUtils.format.
        val filename = recordingData.getString("Filename", "")
        tvFilename!!.text = filename
        val dateFormatted = StringUtils.format(recordingData.getString("LastModified", "-"))
        tvRecorded!!.text = dateFormatted

        btnEdit!!.setOnClickListener {
            openEditDialog(dialog, context, onRename, it)
        }
        btnDelete!!.setOnClickListener {
            dismissAndRun(dialog, onDelete, it)
        }
    }

    private fun openEditDialog(
            dialog: MaterialDialog,
            context: Context,
            onRename: ((dialog: MaterialDialog, newName: String) -> Unit)?,
            view: View?
    ) {
        // The details dialog closes before the rename sheet opens, so only one of the two is ever
        // on screen.
        dialog.dismiss()
        MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(res = R.dimen.radius_dialog)
            customView(R.layout.dialog_edit_name, scrollable = true)
            // With auto-dismiss off, neither button closes the sheet by itself. The negative
            // button dismisses explicitly, and the positive path leaves closing to onRename, which
            // receives this sheet as its dialog argument together with the text typed into
            // tie_name.
            noAutoDismiss()
            title(R.string.title_dialog_edit_name)
            negativeButton(R.string.dialog_negative) { it.dismiss() }
            positiveButton(R.string.dialog_ok) { onRename?.invoke(this, this.findViewById<TextInputEditText>(R.id.tie_name)!!.text.toString()) }
            onShow {
                // The hint is applied to the TextInputLayout on show rather than while building,
                // so it is set once the inflated view can be found.
                it.findViewById<TextInputLayout>(R.id.til_name)!!.setHint(R.string.title_dialog_edit_hint)
            }
            show()
        }
    }

    private fun dismissAndRun(dialog: MaterialDialog, run: (() -> Unit)?, view: View?) {
        // Closes the details dialog first, then runs the optional callback; with a null callback
        // only the close happens.
        dialog.dismiss()
        run?.invoke()
    }
}
