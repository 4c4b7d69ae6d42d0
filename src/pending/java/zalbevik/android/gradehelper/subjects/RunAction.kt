package zalbevik.android.gradehelper.subjects

import V2.c_2

/**
 * Adapts a Runnable to a dialog action; the dialog argument is ignored.
 */
internal class RunAction(private val runnable: Runnable) : (c_2) -> Unit {
    override fun invoke(materialDialog: c_2) {
        runnable.run()
    }
}
