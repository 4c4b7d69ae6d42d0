/*
 * Supplies CreationExtras for view model creation, using the given function when present and
 * otherwise the host activity's default extras.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val function: kotlin.jvm.functions.Function0<CreationExtras>?,
    private val fragment: Fragment
) : kotlin.jvm.functions.Function0<CreationExtras>
{
    override fun invoke(): CreationExtras {
        // requireActivity throws if the fragment is not attached to an activity.
        return function?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
