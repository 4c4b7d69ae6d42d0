package zalbevik.android.gradehelper.subjects

import V2.c_2

/**
 * Holds no state, so one shared instance closes whichever dialog invokes it.
 */
internal object DismissAction : (c_2) -> Unit {
    override fun invoke(materialDialog: c_2) {
        materialDialog.dismiss()
    }
}
