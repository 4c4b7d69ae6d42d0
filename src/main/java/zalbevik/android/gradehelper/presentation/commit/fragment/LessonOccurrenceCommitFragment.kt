/*
 * Shows lesson occurrences in a RecyclerView fed by an activity-scoped EventEditViewModel, and
 * exchanges fragment results with other screens through the activity's fragment manager. onCreate
 * builds the LessonAdapter, whose click callbacks open a LessonOccurrenceSheet or remove an
 * occurrence. onCreateView inflates the binding, registers back handling and result listeners,
 * applies inset padding and starts observing. Occurrences arriving under
 * "add_occurrence_request_key" go into the view model and close the open sheet. The vertical
 * scroll offset is published as "scroll_y_key" on scrolls and on start, which also asks for the
 * commit button to be hidden.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import agenda.ui.LessonAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import databinding.LessonOccurrenceCommitBinding
import app.reminder.ui.LessonOccurrenceSheet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.utilities.MyApplication
import com.google.android.material.elevation.SurfaceColors
import view.extensions.NightModeUtils
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight

class LessonOccurrenceCommitFragment : Fragment() {
    private var _binding: LessonOccurrenceCommitBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, while _binding is set; reading it outside
     * that window throws.
     */
    private val binding get() = _binding!!

    private lateinit var listAdapter: LessonAdapter

    /**
     * Scoped to the activity, so fragments of the same activity share this instance; the
     * application must be MyApplication or the casts throw.
     */
    private val viewModel: EventEditViewModel by activityViewModels {
        SubjectLessonViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).teacherRepository,
            (activity?.application as MyApplication).holidayRepository,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate, so the adapter outlives each view that onCreateView creates and
        // attaches to it.
        listAdapter = LessonAdapter(
            requireContext(),
        ).apply {
            // Both sheets use the same tag, so the add-occurrence listener can find and dismiss
            // whichever one is open.
            onLessonClick = { occurrence ->
                LessonOccurrenceSheet()
                    .apply { setOccurrence(occurrence) }
                    .show(childFragmentManager, "LessonOccurrenceBottomSheetFragment")
            }
            onNoteClick = { occurrence ->
                viewModel.removeOccurrence(occurrence)
            }
            onHeaderClick = {
                LessonOccurrenceSheet()
                    .apply { refresh() }
                    .show(childFragmentManager, "LessonOccurrenceBottomSheetFragment")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LessonOccurrenceCommitBinding.inflate(inflater, container, false)

        binding.recyclerView.setBackgroundColor(surfaceColor)
        // Tied to the view lifecycle, so the callback goes away with the view; back pops this
        // destination instead of running the activity's default.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner) {
            findNavController().popBackStack()
        }
        // When the "action_flow_start_dismiss_user_confirmation" result arrives, this destination
        // is popped as well; the listener lives only while the view does.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_start_dismiss_user_confirmation",
            viewLifecycleOwner
        ) { _, _ -> findNavController().popBackStack() }
        activity?.supportFragmentManager?.setFragmentResultListener(
            "add_occurrence_request_key",
            viewLifecycleOwner
        ) { _, data ->
            val occurrence = data["occurrence"] as? LessonOccurrence
            // A missing value, or one that is not a LessonOccurrence, is ignored.
            if (occurrence != null) {
                viewModel.putOccurrence(occurrence.id, occurrence)
                (childFragmentManager.findFragmentByTag("LessonOccurrenceBottomSheetFragment")
                        as? BottomSheetDialogFragment)?.dismiss()
            }
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Horizontal-only scrolls (dy of 0) are skipped; the value sent is the total
                // offset, not the delta, e.g. scrolling 30 and then 20 pixels down from the top
                // sends about 50.
                if (dy != 0) saveScrollPosition(recyclerView.computeVerticalScrollOffset())
            }
        })

        // Keep the list clear of the system bars at the sides and of the keyboard at the bottom
        val initialLeftPadding = binding.recyclerView.paddingLeft
        val initialRightPadding = binding.recyclerView.paddingRight
        val initialBottomPadding = binding.recyclerView.paddingBottom
        // Paddings are captured once, so each insets pass adds to the original values instead of
        // stacking on insets applied earlier; the top padding is left unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.recyclerView) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPaddingLeft(initialLeftPadding + systemBarsInsets.left)
            view.setPaddingRight(initialRightPadding + systemBarsInsets.right)
            view.setPaddingBottom(initialBottomPadding + imeInsets.bottom)
            // The insets are returned as received, so they still reach views further down.
            insets
        }

        observeOccurrences()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // itself lives on.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // The empty bundle carries no data; the key alone is the signal, and it is sent on every
        // start.
        activity?.supportFragmentManager?.setFragmentResult("hide_commit_button_key", Bundle())
        // Publishing the current offset here lets a listener get the position without waiting for
        // a scroll.
        saveScrollPosition(binding.recyclerView.computeVerticalScrollOffset())
    }

    private fun saveScrollPosition(y: Int) {
        // FragmentManager keeps only the latest result per key until a listener takes it, so rapid
        // scrolls leave only the newest offset pending.
        val bundle = bundleOf("y" to y)
        activity?.supportFragmentManager //Returns SupportFragmentManager
            ?.setFragmentResult("scroll_y_key", bundle)
    }

    private fun observeOccurrences() {
        viewModel.occurrencesAndTimetableAndHolidays.observe(viewLifecycleOwner, Observer { value ->
            val occurrences = value.occurrences
            val timetable = value.timetable
            val holidays = value.holidays
            // The list is updated only when all three parts are present, so a partial emission
            // leaves the previous items shown.
            if (occurrences != null && timetable != null && holidays != null) {
                listAdapter.submitLessons(occurrences, timetable, holidays)
            }
        })
    }

    /**
     * Night mode uses SURFACE_0 and day uses SURFACE_1; the night check runs only when a context
     * is available.
     */
    private val surfaceColor: Int
        get() {
            val context = context
            return if (context != null && NightModeUtils.isNightMode(context)) {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_1.getColor(requireContext())
            }
        }

    companion object
}
