/*
 * Second timetable setup step, where the user chooses whether the timetable is laid out by period
 * or by hour and, for periods, sets a number with a picker. The layout reads from and writes to a
 * view model shared across the activity, and observers copy its values back into the radio group
 * and label. The fragment does not start the commit or leave the step by itself. It reacts to
 * fragment results posted on the activity's fragment manager: a "next" result makes it request a
 * commit, a back result navigates up, and a commit-success result either moves on to the groups
 * step or asks the sheet to close.
 */
package zalbevik.android.gradehelper.presentation.timetable.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.FragmentTimetableSetupFormattingBinding
import app.dialog.NumberPickerDialog
import view.extensions.setBackgroundTintColor
import com.google.android.material.elevation.SurfaceColors
import app.billing.TimetableSetupViewModel
import app.billing.TimetableSetupViewModelFactory

class TimetableSetupFormattingFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentTimetableSetupFormattingBinding? = null
    private val binding: FragmentTimetableSetupFormattingBinding
        get() = _binding!!

    /**
     * Scoped to the activity, so every fragment of this activity that requests the same view model
     * sees the same format and start-hour state.
     */
    private val viewModel by activityViewModels<TimetableSetupViewModel> {
        val app = requireActivity().application as MyApplication
        TimetableSetupViewModelFactory(
            application = requireActivity().application,
            plannerRepository = app.plannerRepository,
            timetableRepository = app.timetableRepository,
            collaborativeTimetableRepository = app.collaborativeRepository,
            holidayRepository = app.holidayRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Results are exchanged with the hosting bottom sheet through the activity's fragment manager
        lifecycleScope.launchWhenStarted {
            // launchWhenStarted waits until STARTED, which comes after onCreateView, so
            // viewLifecycleOwner exists here. The listeners are dropped when the view is
            // destroyed.
            activity?.supportFragmentManager?.setFragmentResultListener("TimetableSetupBottomSheetFragment_next", viewLifecycleOwner) { _, _ ->
                sendCommitResult()
            }
            activity?.supportFragmentManager?.setFragmentResultListener("CommitActivity:ACTION_BACK_BUTTON_PRESSED", viewLifecycleOwner) { _, _ ->
                navigateUp()
            }
            activity?.supportFragmentManager?.setFragmentResultListener("TimetableSetupBottomSheetFragment_commit_success", viewLifecycleOwner) { _, _ ->
                dismissSheet()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTimetableSetupFormattingBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.btnNumberOfPeriods.apply {
            setBackgroundTintColor(surfaceColor)
            setOnClickListener {
                showPeriodsPicker()
            }
        }

        binding.formatGroup.apply {
            // The button is hidden first and shown again only for the period format. Choosing
            // hour, or clearing the check (id -1), leaves it hidden; clearing also leaves the view
            // model format unchanged.
            setOnCheckedChangeListener { _, checkedId ->
                binding.btnNumberOfPeriods.visibility = View.GONE
                when (checkedId) {
                    R.id.format_period -> {
                        viewModel.setTimeFormat(Timetable.Granularity.PERIOD)
                        binding.btnNumberOfPeriods.visibility = View.VISIBLE
                    }
                    R.id.format_hour -> {
                        viewModel.setTimeFormat(Timetable.Granularity.HOUR)
                    }
                }
            }
        }

        binding.scrollView.apply {
            // Shows the scroll-to-top button once the content is scrolled and hides it at the top.
            // The visibility checks skip redundant updates on every scroll tick.
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY > 0 && binding.fabScrollToTop.visibility != View.VISIBLE) {
                    binding.fabScrollToTop.visibility = View.VISIBLE
                } else if (scrollY == 0 && binding.fabScrollToTop.visibility != View.GONE) {
                    binding.fabScrollToTop.visibility = View.GONE
                }
            })
        }

        // Observers are attached after the listeners, so the view model's stored format also
        // drives the checked-change listener and the button's visibility.
        observeViewModel()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun sendCommitResult() {
        // Posts an empty bundle; only the key matters to the listening sheet.
        activity?.supportFragmentManager?.setFragmentResult("TimetableSetupBottomSheetFragment_commit", bundleOf())
    }

    private fun showPeriodsPicker() {
        val title = getString(R.string.timetable_setup_formatting_title_periods)
        val initialValue = viewModel.startHour.value
        // The picker opens at the current startHour and limits the choice to 2 through 24. The
        // chosen value goes back to the view model, whose observer updates periodsText.
        val dialog = NumberPickerDialog.create(requireContext(), title, initialValue, 2, 24) { periodNumber ->
            viewModel.setStartHour(periodNumber)
        }
        dialog.show()
    }

    private fun observeViewModel() {
        // A null or unrecognised format clears the radio group rather than keeping a stale choice.
        viewModel.timeFormat.observe(viewLifecycleOwner) { value ->
            when (value) {
                Timetable.Granularity.HOUR -> binding.formatGroup.check(R.id.format_hour)
                Timetable.Granularity.PERIOD -> binding.formatGroup.check(R.id.format_period)
                else -> binding.formatGroup.clearCheck()
            }
        }
        viewModel.startHour.observe(viewLifecycleOwner) { value ->
            binding.periodsText.text = value.toString()
        }
    }

    private fun navigateUp() {
        findNavController().navigateUp()
    }

    private fun dismissSheet() {
        // Collaborative timetables still need the groups step after a successful commit. Otherwise
        // the sheet is asked to close.
        if (viewModel.collaborative) {
            findNavController().navigate(R.id.action_setupFormatting_to_setupGroups)
        } else {
            activity?.supportFragmentManager?.setFragmentResult("TimetableSetupBottomSheetFragment_dismiss", bundleOf())
        }
    }

    /**
     * Evaluated on each access and needs an attached context, so it is only read while the view is
     * being built.
     */
    val surfaceColor: Int
        get() = SurfaceColors.SURFACE_1.getColor(requireContext())

}
