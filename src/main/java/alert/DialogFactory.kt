package alert

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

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
}
