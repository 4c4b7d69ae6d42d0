package extensions

import android.app.Activity
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet

/** How the screens' material dialogs are shown. */
object DialogBehaviorUtils {
    /** A centred dialog on screens of at least 600 dp on their shorter side, else a bottom sheet. */
    fun getDialogBehavior(activity: Activity): DialogBehavior =
        if (activity.resources.configuration.smallestScreenWidthDp >= 600) ModalDialog
        else BottomSheet(LayoutMode.WRAP_CONTENT)
}
