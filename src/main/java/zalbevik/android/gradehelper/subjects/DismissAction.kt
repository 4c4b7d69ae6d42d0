/*
 * Dialog callback that simply closes the dialog it is handed, used as a cancel action.
 */
package zalbevik.android.gradehelper.subjects

import com.afollestad.materialdialogs.MaterialDialog

internal object DismissAction : (MaterialDialog) -> Unit {
    override fun invoke(materialDialog: MaterialDialog) {
        materialDialog.dismiss()
    }
}
