/*
 * Shows the final setup screen: an animated checkmark image and a floating action button. Pressing
 * the button reports completion to the activity's fragment manager under complete_next_key with an
 * empty bundle. The view binding exists only between onCreateView and onDestroyView. A
 * window-insets listener on the root lifts the button by the system-bar bottom inset on top of its
 * layout margin.
 */
package ui.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.databinding.FragmentCompleteBinding
import zalbevik.android.gradehelper.R
import view.extensions.setBottomMargin

class CompleteFragment : Fragment() {
    private var _binding: FragmentCompleteBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCompleteBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.image.setImageResource(R.drawable.done_checkmark_animated_light_style)
        binding.fab.setOnClickListener {
            onNextClick(it)
        }
        val fabLayoutParams = binding.fab.layoutParams as? ViewGroup.MarginLayoutParams
        // Captured once so each inset pass adds to the layout margin, not to an already adjusted
        // one; with 16 and an inset of 48 the margin stays 64 on every pass instead of growing.
        val initialFabMargin = fabLayoutParams?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            applyBottomInset(initialFabMargin, insets)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the old view hierarchy be collected while the fragment
        // instance lives on.
        _binding = null
    }

    private fun onNextClick(view: View) {
        activity?.supportFragmentManager?.setFragmentResult(
            "complete_next_key",
            Bundle()
        )
    }

    // Keeps the FAB above the bottom window inset
    private fun applyBottomInset(
        initialFabMargin: Int,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bottomInset = insets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        ).bottom
        (binding.fab.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.setBottomMargin(initialFabMargin + bottomInset)
        }
        // Returned unconsumed, so child views still receive the same insets.
        return insets
    }

}
