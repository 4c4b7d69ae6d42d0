package picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commitNow
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.dialog.color.ColorPack
import zalbevik.android.gradehelper.presentation.dialog.color.ColorPickerViewModel
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * The colour picker that the editors open through BaseCommitFragment.showIntegerDialog(colour) (missing from the
 * first commit; written from those callers, which wait for the activity's fragment result "color_key" ("color"),
 * and from the pages in presentation/dialog/color). It shows the selected pack's colours
 * (ColorPickerViewModel.selectedPack, the classic pack at first); "Colour packs" opens ColorPickerPacksFragment,
 * which selects another pack and navigates back (R.id.action_packs_fragment_back, res/navigation/color_picker).
 * "Custom" opens ColorPickerCustomFragment, which starts from the editor's colour (newInstance's argument) and sets
 * one from hex digits or sliders. Each colour selected in the view model (ColorPickerViewModel.selectColor, its
 * listener) goes to the editor; a tapped swatch also closes the picker. A colour of a premium pack is handed out
 * only while premium is unlocked (ProductStatusViewModel.transferState); otherwise the host is asked for the
 * billing sheet ("show_billing_dialog_key", CommitActivity).
 */
class NumberPickerDialog : DialogFragment() {
    companion object {
        fun newInstance(initialValue: Int?) = NumberPickerDialog().apply {
            arguments = bundleOf("color" to initialValue)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.color_picker_host }

    private val colorViewModel: ColorPickerViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) (arguments?.get("color") as? Int)?.let(colorViewModel::selectColor)
        val activityResults = requireActivity().supportFragmentManager
        colorViewModel.setListener { color, _ -> activityResults.setFragmentResult("color_key", bundleOf("color" to color)) }
        if (savedInstanceState != null) return
        val host = NavHostFragment.create(R.navigation.color_picker)
        childFragmentManager.commitNow {
            replace(R.id.color_picker_host, host)
            setPrimaryNavigationFragment(host)
        }
    }

    /** As wide as the screen allows, so that each page (the custom one lays out to its parent's width) has the same room. */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        colorViewModel.setListener(null)
        super.onDestroyView()
    }

    /** The start page: the selected pack's colours, each a swatch to tap, and the ways to the packs and the custom page. */
    class ColorsPage : Fragment() {
        private val colorViewModel: ColorPickerViewModel by activityViewModels()
        private val packsViewModel: ProductStatusViewModel by activityViewModels {
            ProductStatusViewModelFactory(
                requireActivity().application,
                (requireActivity().application as MyApplication).createGradeRepository()
            )
        }
        private var premium = false

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val column = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
            val swatches = GridLayout(inflater.context).apply { columnCount = 7 }
            column.addView(swatches)
            column.addView(Button(inflater.context).apply {
                id = R.id.color_picker_packs_button
                setText(R.string.color_picker_packs)
                setOnClickListener { findNavController().navigate(R.id.action_colors_to_packs) }
            })
            column.addView(Button(inflater.context).apply {
                id = R.id.color_picker_custom_button
                setText(R.string.color_picker_custom)
                setOnClickListener { findNavController().navigate(R.id.action_colors_to_custom) }
            })
            packsViewModel.transferState.asLiveData().observe(viewLifecycleOwner) { premium = it }
            colorViewModel.selectedPack.observe(viewLifecycleOwner) { pack ->
                swatches.removeAllViews()
                pack?.colors?.forEach { swatch ->
                    val color = ContextCompat.getColor(requireContext(), swatch.color)
                    val size = (40 * resources.displayMetrics.density).toInt()
                    swatches.addView(View(requireContext()).apply {
                        setBackgroundColor(color)
                        setOnClickListener { pick(pack, color) }
                    }, ViewGroup.LayoutParams(size, size))
                }
            }
            return column
        }

        private fun pick(pack: ColorPack, color: Int) {
            val activityResults = requireActivity().supportFragmentManager
            if (pack.isPremium() && !premium) {
                activityResults.setFragmentResult("show_billing_dialog_key", bundleOf())
                return
            }
            colorViewModel.selectColor(color)
            (parentFragment?.parentFragment as? DialogFragment)?.dismiss()
        }
    }
}
