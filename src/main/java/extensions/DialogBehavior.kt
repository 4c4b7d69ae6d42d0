package extensions

import android.app.Activity
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet

/**
 * How the editors show material dialogs (written from their calls, getDialogBehavior(activity)): centred on
 * screens at least 600 dp wide, else as a bottom sheet; without an activity, a bottom sheet.
 */
fun getDialogBehavior(activity: Activity?): DialogBehavior =
    if (activity != null && activity.resources.configuration.smallestScreenWidthDp >= 600) ModalDialog
    else BottomSheet(LayoutMode.WRAP_CONTENT)
