/*
 * Resolves the host activity's ViewModelStore, so view models obtained through it are scoped to
 * the activity; requireActivity throws if the fragment is detached.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val fragment: Fragment) : kotlin.jvm.functions.Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
