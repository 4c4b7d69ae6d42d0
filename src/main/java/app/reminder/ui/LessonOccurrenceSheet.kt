/*
 * Shows a lesson occurrence in a bottom sheet that fills the screen, opens fully expanded and has
 * a transparent background. Its view model is shared with the activity and built by a factory from
 * the application's planner, timetable and collaborative repositories. refresh and setOccurrence
 * load a default or existing occurrence into it. Other screens steer the sheet through fragment
 * results on the activity's fragment manager: one key dismisses it, one animates the content's
 * maximum height and one hides the FAB. Tapping the FAB publishes the current occurrence.
 */
package app.reminder.ui

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.dialog.SheetDialog
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.LessonOccurrenceSheetBinding
import view.extensions.DimensionUtil
import view.extensions.setBottomMargin
import app.billing.LessonOccurrenceViewModel
import app.billing.OverviewViewModelFactory

class LessonOccurrenceSheet: SheetDialog() {
    private var binding: LessonOccurrenceSheetBinding? = null
    private fun getBinding(): LessonOccurrenceSheetBinding = binding!!

    companion object {
        /**
         * Shared by every instance and created on the first animation; a factor below 1 makes the
         * deceleration gentler than the default.
         */
        private val interpolatorLazy = lazy { DecelerateInterpolator(0.5f) }
        private val interpolator get() = interpolatorLazy.value
    }

    private val viewModel by activityViewModels<LessonOccurrenceViewModel> {
        OverviewViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository
        )
    }

    private fun animateHeight(value: Int) {
        // A height of zero means the content has not been laid out yet, so there is no start value
        // and the cap stays unchanged.
        if (getBinding().content.height == 0) return

        // Animates over 300 ms from the current pixel height to the requested dp height converted
        // to pixels.
        val animator = ValueAnimator.ofInt(getBinding().content.height, DimensionUtil.dpToPx(value))
        animator.duration = 300
        animator.interpolator = interpolator
        animator.addUpdateListener { applyAnimatedHeight(it) }
        animator.start()
    }
    private fun applyAnimatedHeight(animator: ValueAnimator) {
        val layoutParams = getBinding().content.layoutParams as? ConstraintLayout.LayoutParams
        // Sets the ConstraintLayout maximum height rather than a fixed height; reassigning the
        // params makes the view lay out again on each frame.
        layoutParams?.matchConstraintMaxHeight = animator.animatedValue as Int
        getBinding().content.layoutParams = layoutParams
    }

    private fun onDismissClicked(view: View) = dismiss()

    private fun onAddOccurrenceClicked(view: View) {
        // Sends whatever occurrence the view model holds at that moment, which may be null before
        // refresh or setOccurrence has run.
        activity?.supportFragmentManager?.setFragmentResult("add_occurrence_request_key", bundleOf("occurrence" to viewModel.occurrenceLiveData.value))
    }

    private fun onDialogDismissed(requestKey: String, bundle: Bundle) {
        dismiss()
    }

    private fun onSetHeightResult(requestKey: String, bundle: Bundle) {
        // A bundle without the key is ignored, so a missing height never animates the content to
        // zero.
        if (!bundle.containsKey("height_in_dp")) return
        animateHeight(bundle.getInt("height_in_dp"))
    }
    private fun onHideFabResult(requestKey: String, bundle: Bundle) {
        if (!bundle.containsKey("is_hidden")) return
        getBinding().fab.isVisible = !bundle.getBoolean("is_hidden")
    }

    // Keeps the FAB above the bottom inset
    private fun applyWindowInsets(bottomMargin: Int, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

        val layoutParams = v.layoutParams as? ConstraintLayout.LayoutParams ?: return insets
        layoutParams.setBottomMargin(bottomMargin + insetBottom)

        return insets
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LessonOccurrenceSheetBinding.inflate(inflater, container, false)

        getBinding().root.setOnClickListener(::onDismissClicked)
        getBinding().fab.setOnClickListener(::onAddOccurrenceClicked)

        // These listeners are tied to the view lifecycle, so they are removed when the view is
        // destroyed and registered again in the next onCreateView.
        activity?.supportFragmentManager?.setFragmentResultListener("dialog_dismiss_key", viewLifecycleOwner, ::onDialogDismissed)
        activity?.supportFragmentManager?.setFragmentResultListener("LessonOccurrenceBottomSheetFragment_set_height", viewLifecycleOwner, ::onSetHeightResult)
        activity?.supportFragmentManager?.setFragmentResultListener("LessonOccurrenceBottomSheetFragment_hide_fab", viewLifecycleOwner, ::onHideFabResult)

        // The layout margin is captured once, before any insets apply. For example, a 16px margin
        // with a 48px bottom bar gives 64px, and a later inset pass starts again from 16px instead
        // of adding to 64px.
        val fabMarginBottom = (getBinding().fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().fab) { v, insets -> applyWindowInsets(fabMarginBottom, v, insets) }

        return getBinding().root
    }

    fun refresh() {
        lifecycleScope.launchWhenCreated {
            viewModel.createDefaultOccurrence()
        }
    }

    fun setOccurrence(occurrence: LessonOccurrence) {
        lifecycleScope.launchWhenCreated {
            viewModel.startEditing(occurrence)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return

        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
        // MATCH_PARENT and a transparent background let the sheet's own layout fill the screen;
        // requestLayout below applies the new size.
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)

        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed set, dragging down hides the sheet instead of stopping at a collapsed
        // height.
        behavior.skipCollapsed = true

        view?.requestLayout()
    }
}
