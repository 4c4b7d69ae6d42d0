/*
 * Adapts a Runnable into a dialog callback, running it whenever the dialog invokes the callback.
 */
package zalbevik.android.gradehelper.subjects

import com.afollestad.materialdialogs.MaterialDialog

internal class RunAction(private val runnable: Runnable) : (MaterialDialog) -> Unit {
    override fun invoke(materialDialog: MaterialDialog) {
        runnable.run()
    }
}
