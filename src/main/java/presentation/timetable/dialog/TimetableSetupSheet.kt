/*
 * Shows a bottom sheet for setting up a timetable, backed by a view model shared with the host
 * activity. It talks to the activity only through fragment results on the activity's fragment
 * manager: it sends a "next" result when the button is tapped, listens for back, commit and
 * dismiss requests, and sends a commit-success result once the view model has stored the
 * timetable. The binding exists only between onCreateView and onDestroyView. On resume the sheet's
 * width is capped, and when shown it opens fully expanded.
 */
package presentation.timetable.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.billing.TimetableSetupViewModel
import app.billing.TimetableSetupViewModelFactory
import app.databinding.TimetableSetupBinding
import app.dialog.PlannerCardDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.isNightMode
import view.extensions.DimensionUtil
import com.google.android.material.elevation.SurfaceColors

class TimetableSetupSheet: BottomSheetDialogFragment() {
    private var _binding: TimetableSetupBinding? = null
    /**
     * The getter throws if used before onCreateView or after onDestroyView, since _binding is null
     * then.
     */
    private var binding: TimetableSetupBinding
        get() = _binding!!
        set(value) { _binding = value }

    /**
     * Scoped to the activity, so every fragment of that activity asking for it gets the same
     * instance. The factory reads the repositories from the application, and the cast fails if the
     * application is not a MyApplication.
     */
    private val viewModel: TimetableSetupViewModel by activityViewModels(
        factoryProducer = {
            val app = requireActivity().application
            val plannerRepository = (activity?.application as MyApplication).plannerRepository
            val timetableRepository = (activity?.application as MyApplication).timetableRepository
            val collaborativeRepository = (activity?.application as MyApplication).collaborativeRepository
            val holidayRepository = (activity?.application as MyApplication).holidayRepository

            TimetableSetupViewModelFactory(
                app,
                plannerRepository,
                timetableRepository,
                collaborativeRepository,
                holidayRepository
            )
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the dialog is created, because onCreateDialog builds the dialog with the
        // theme set here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)

        // Arguments
        viewModel.collaborative = arguments?.getBoolean("isCollaborativeTimetable") ?: false

        // Commands

        lifecycleScope.launchWhenCreated {
            // Passing this fragment as the lifecycle owner removes the listener when the fragment
            // is destroyed, and a later listener with the same key replaces it.
            activity?.supportFragmentManager?.setFragmentResultListener("CommitActivity:ACTION_BACK_BUTTON_PRESSED", this@TimetableSetupSheet) { key, bundle ->
                dismiss()
            }
        }

        lifecycleScope.launchWhenCreated {
            // Another screen asks for the commit through this key, which runs the same path as
            // commitTimetable below.
            activity?.supportFragmentManager?.setFragmentResultListener("TimetableSetupBottomSheetFragment_commit", this@TimetableSetupSheet) { key, bundle ->
                commitTimetable()
            }
        }

        lifecycleScope.launchWhenCreated {
            activity?.supportFragmentManager?.setFragmentResultListener("TimetableSetupBottomSheetFragment_dismiss", this@TimetableSetupSheet) { key, bundle ->
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimetableSetupBinding.inflate(inflater, container, false)

        // View
        binding.nextButton.setOnClickListener {
            // The bundle is empty; the key alone carries the signal.
            activity?.supportFragmentManager?.setFragmentResult("TimetableSetupBottomSheetFragment_next", Bundle())
        }

        // Main card background
        binding.cardBackground.setBackgroundTintColor(cardSurfaceColor)

        // Window insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.cardBackground) { _, insets ->
            val systemBarsWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Add padding to home indicator
            binding.cardBackground.setPaddingBottom(systemBarsWindowInsets.bottom)

            // Returning CONSUMED stops the insets from reaching the card's children, so the
            // padding is applied only once.
            WindowInsetsCompat.CONSUMED
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Get screen dimensions in pixels
        val dm = resources.displayMetrics
        val displayWidth = dm.widthPixels

        // Target maximum width in pixels
        val maxWidth = DimensionUtil.dpToPx(480)

        // Width is at most maxWidth.
        val width = displayWidth.coerceAtMost(maxWidth)

        // The new width is set, and the height matches the parent.
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener {
            // The show listener runs once the sheet's views exist, so the lookup in
            // expandBottomSheet can find them.
            expandBottomSheet(it)
        }

        return dialog
    }

    // Completion

    fun commitTimetable(): Job {
        // Returns the Job so a caller can wait for or cancel it; it is also cancelled when the
        // fragment is destroyed.
        return lifecycleScope.launch {
            /* Pre conditions: At least one planner: */
            if (!viewModel.collaborative && viewModel.getCurrentPlanner() == null) {
                PlannerCardDialog(requireContext()).show()
                return@launch
            }

            /* Post conditions: Timetable is created successfully */

            // Commit changes to repositories
            if (!viewModel.insertTimetable()) {
                Toast.makeText(requireContext(), R.string.toast_generic_error, Toast.LENGTH_SHORT).show()
                return@launch
            }

            // Notify that the commit succeeded
            activity?.supportFragmentManager?.setFragmentResult("TimetableSetupBottomSheetFragment_commit_success", Bundle())
        }
    }

    /**
     * Worked out on each read; requireContext throws if the fragment is detached.
     */
    private val cardSurfaceColor
        get() =
            if (context?.isNightMode == true)
                SurfaceColors.SURFACE_2.getColor(requireContext())
            else
                SurfaceColors.SURFACE_0.getColor(requireContext())

    companion object {
        // Bottom sheet

        private fun expandBottomSheet(di: DialogInterface) {
            // The cast holds because onCreateDialog always returns a BottomSheetDialog.
            val dialog = di as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed, dragging the sheet down hides it instead of stopping at the
                // collapsed height.
                bottomSheetBehavior.skipCollapsed = true
            }
        }
    }
}
