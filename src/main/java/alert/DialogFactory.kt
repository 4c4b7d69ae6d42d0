package alert

import android.content.Context
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import zalbevik.android.gradehelper.R

/** A confirmation dialog: icon, title, message, a confirm button running the callback, a cancel button. */
object DialogFactory {

    fun create(
        context: Context,
        icon: Int,
        titleTextId: Int,
        contentTextId: Int,
        positiveButtonTextId: Int,
        onPositiveClickCallback: () -> Unit,
        negativeButtonTextId: Int,
        cancelable: Boolean = true,
    ): MaterialDialog = MaterialDialog(context)
        .icon(res = icon)
        .title(res = titleTextId)
        .message(res = contentTextId)
        .positiveButton(res = positiveButtonTextId) { onPositiveClickCallback() }
        .negativeButton(res = negativeButtonTextId)
        .cancelable(cancelable)

    /** A progress dialog: a spinner with the given message; not cancelable (written from its callers). */
    fun createLoading(context: Context, messageTextId: Int): MaterialDialog = MaterialDialog(context)
        .customView(viewRes = R.layout.dialog_progress)
        .cancelable(false)
        .apply { findViewById<TextView>(R.id.label).setText(messageTextId) }
}
