package alert

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.livedata.ThemeUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import zalbevik.android.gradehelper.R

/**
 * Two-choice confirmation dialog (written from its callers, LessonBottomSheetDialogFragment and
 * SubjectsFragment): an icon, a title, an optional message and a positive and a negative button, each
 * with its own action; a destructive one shows its positive button in the theme's error colour;
 * cancelable (PlannersActivity) says whether Back or a tap outside closes it.
 */
object ConfirmDialogs {
    fun create(
        context: Context,
        @DrawableRes iconRes: Int,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int? = null,
        @StringRes positiveTextRes: Int,
        onPositive: (MaterialDialog) -> Unit,
        @StringRes negativeTextRes: Int,
        onNegative: (MaterialDialog) -> Unit = {},
        destructive: Boolean = false,
        cancelable: Boolean = true
    ): MaterialDialog = MaterialDialog(context)
        .cancelable(cancelable)
        .icon(iconRes)
        .title(titleRes)
        .apply { if (messageRes != null) message(messageRes) }
        .positiveButton(positiveTextRes, click = onPositive)
        .negativeButton(negativeTextRes, click = onNegative)
        .apply {
            if (destructive) getActionButton(WhichButton.POSITIVE)
                .updateTextColor(ThemeUtils.resolveThemeAttribute(context, R.attr.colorError))
        }
}
