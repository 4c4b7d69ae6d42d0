package alert

import android.content.Context
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import zalbevik.android.gradehelper.R

/** Confirmation dialogs: an icon, a title, a message and a confirm and a cancel button. */
object DialogBuilder {
    /**
     * [onPositiveClicked] runs when the confirm button is pressed; the cancel button only closes
     * the dialog. A destructive confirm button is shown in red.
     */
    fun createDialog(
        context: Context,
        icon: Int,
        title: Int,
        message: Int,
        positiveButton: Int,
        onPositiveClicked: () -> Unit,
        negativeButton: Int,
        isDestructive: Boolean = false
    ): MaterialDialog {
        val dialog = MaterialDialog(context)
            .icon(icon)
            .title(title)
            .message(message)
            .positiveButton(positiveButton) { onPositiveClicked() }
            .negativeButton(negativeButton)
        if (isDestructive) {
            dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(context, R.color.red))
        }
        return dialog
    }
}
