package alert

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Two-choice confirmation dialog (written from LessonBottomSheetDialogFragment, its caller): an icon, a title and a
 * positive and a negative button, each with its own action.
 */
object ConfirmDialogs {
    fun create(
        context: Context,
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int,
        @StringRes positiveTextRes: Int,
        onPositive: (MaterialDialog) -> Unit,
        @StringRes negativeTextRes: Int,
        onNegative: (MaterialDialog) -> Unit
    ): MaterialDialog = MaterialDialog(context)
        .icon(iconRes)
        .title(titleRes)
        .positiveButton(positiveTextRes, click = onPositive)
        .negativeButton(negativeTextRes, click = onNegative)
}
