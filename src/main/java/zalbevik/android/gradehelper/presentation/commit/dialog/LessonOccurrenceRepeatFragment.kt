/*
 * Lets the user choose how a lesson occurrence repeats. The repeat choice is read from and written
 * to a view model shared across the activity. onCreate reads the rotation-schedule preference,
 * onCreateView builds the option cards and starts observing the active timetable and the
 * occurrence, and the observers mark the current choice by showing exactly one check image. Each
 * preset button writes an enabled flag and a pattern to the view model, then navigates up. The
 * custom button opens a separate screen instead, and onResume posts two fragment results that ask
 * for a 720 dp height and a hidden FAB.
 */
package zalbevik.android.gradehelper.presentation.commit.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.RecurringPattern
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.FragmentLessonOccurrenceRepeatBinding
import view.extensions.NightModeUtils
import view.extensions.setBackgroundTintColor
import preferences.AppPreferences
import app.billing.LessonOccurrenceViewModel
import app.billing.OverviewViewModelFactory
import java.text.MessageFormat

class LessonOccurrenceRepeatFragment : Fragment() {
    private var _binding: FragmentLessonOccurrenceRepeatBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Set in onCreate, which runs before onCreateView, so showTimetableLabel always sees it
     * initialised when the observers fire.
     */
    private lateinit var shiftSchedule: AppPreferences.RotationSchedule

    /**
     * Scoped to the activity, so other fragments of that activity that ask for this type get the
     * same instance and see what this screen writes after navigateUp.
     */
    private val viewModel: LessonOccurrenceViewModel by activityViewModels {
        OverviewViewModelFactory(
            this.requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository
        )
    }

    /**
     * Returns the background color for the option cards.
     * In night mode, uses a low-opacity white.
     * Otherwise, uses the SURFACE_1 color.
     */
    private fun getOptionBackgroundColor(): Int {
        val context = context ?: return SurfaceColors.SURFACE_1.getColor(requireContext())
        return if (NightModeUtils.isNightMode(context)) {
            // ARGB white with alpha 0x10, about 6% opacity, so the card only slightly lightens the
            // dark background.
            Color.parseColor("#10ffffff")
        } else {
            SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentLessonOccurrenceRepeatBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }

        // Both calls touch binding, so they must run after inflation and before the view is
        // returned.
        setupOptions()
        observeViewModel()

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = AppPreferences.getPreferences(requireContext())
        // A missing preference falls back to the "numbered" key; a stored key that fromKey cannot
        // map returns null and falls back to the enum default.
        shiftSchedule = AppPreferences.RotationSchedule.fromKey(
            preferences.getString("timetable_rotation_schedule", "numbered")
        ) ?: AppPreferences.RotationSchedule.default
    }

    override fun onResume() {
        super.onResume()
        // Results go through the activity's fragment manager, so the listener registered for each
        // key receives them whenever this screen resumes, including on return from the custom
        // screen.
        activity?.supportFragmentManager?.setFragmentResult(
            "LessonOccurrenceBottomSheetFragment_set_height",
            bundleOf("height_in_dp" to 720)
        )
        activity?.supportFragmentManager?.setFragmentResult(
            "LessonOccurrenceBottomSheetFragment_hide_fab",
            bundleOf("is_hidden" to true)
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment holding the destroyed view hierarchy while it
        // sits on the back stack.
        _binding = null
    }

    private fun showTimetableLabel(timetable: Timetable?) {
        // A null timetable or unmatched scheduling falls to the generic label. A weekly timetable
        // with numberOfWeeks 2 formats placeholder {0} with 2.
        val labelText = when(timetable?.scheduling) {
            Timetable.TimetableType.WEEKLY -> MessageFormat.format(
                getString(R.string.lessonOccurrence_repeatFrequencyTimetable_weekly),
                timetable.numberOfWeeks
            )
            // As a when-expression over the enum with no else branch, this compiles only because
            // LETTERED and NUMBERED cover every value.
            Timetable.TimetableType.SHIFT -> getString(when(shiftSchedule) {
                AppPreferences.RotationSchedule.LETTERED -> R.string.lessonOccurrence_repeatFrequencyTimetable_shift_lettered
                AppPreferences.RotationSchedule.NUMBERED -> R.string.lessonOccurrence_repeatFrequencyTimetable_shift_numbered
            })
            else -> getString(R.string.lessonOccurrence_repeatFrequencyTimetable)
        }
        binding.tvTimetable.text = labelText
    }

    private fun showRepeatOption(occurrence: LessonOccurrence?) {
        val items = listOf(
            binding.imgDefault,
            binding.imgNever,
            binding.imgEveryDay,
            binding.imgEveryWeek,
            binding.imgEveryTwoWeeks,
            binding.imgEveryMonth,
            binding.imgEveryYear,
            binding.imgCustom
        )

        // Hide all
        for (item in items) {
            // Every image is hidden first, so only the one chosen below stays visible, even when
            // the observer fires again with a new value.
            item.visibility = View.GONE
        }

        // Show option based on occurrence recurrence
        if (occurrence == null || !occurrence.isRecurring) {
            binding.imgNever.visibility = View.VISIBLE
            return
        }

        val pattern = occurrence.recurringPattern
        if (pattern?.endDate != null) {
            binding.imgCustom.visibility = View.VISIBLE
            return
        }

        if (pattern?.recurringType == null) {
            binding.imgDefault.visibility = View.VISIBLE
            return
        }

        // A count of 0 means every period and 1 means every other. For example, WEEKLY with 1
        // shows "every two weeks", while WEEKLY with 3 shows Custom.
        val separationCount = pattern.separationCount
        when (pattern.recurringType) {
            RecurringPattern.RecurringType.DAILY -> {
                if(separationCount == 0) {
                    binding.imgEveryDay.visibility = View.VISIBLE
                } else {
                    binding.imgCustom.visibility = View.VISIBLE
                }
            }

            RecurringPattern.RecurringType.WEEKLY -> {
                // Any explicit weekday selection counts as Custom, even with a separation count of
                // 0.
                if (pattern.daysOfWeek != null && pattern.daysOfWeek!!.isNotEmpty()) {
                    binding.imgCustom.visibility = View.VISIBLE
                } else if(separationCount == 0) {
                    binding.imgEveryWeek.visibility = View.VISIBLE
                } else if(separationCount == 1) {
                    binding.imgEveryTwoWeeks.visibility = View.VISIBLE
                } else {
                    binding.imgCustom.visibility = View.VISIBLE
                }
            }

            RecurringPattern.RecurringType.MONTHLY -> {
                if(separationCount == 0) {
                    binding.imgEveryMonth.visibility = View.VISIBLE
                } else {
                    binding.imgCustom.visibility = View.VISIBLE
                }
            }

            RecurringPattern.RecurringType.YEARLY -> {
                if(separationCount == 0) {
                    binding.imgEveryYear.visibility = View.VISIBLE
                } else {
                    binding.imgCustom.visibility = View.VISIBLE
                }
            }

            else -> { }
        }
    }

    private fun observeViewModel() {
        // Observers are bound to the view lifecycle, so they stop at onDestroyView and never touch
        // a null binding.
        viewModel.activeTimetable.observe(viewLifecycleOwner, ::showTimetableLabel)
        viewModel.occurrenceLiveData.observe(viewLifecycleOwner, ::showRepeatOption)
    }

    private fun setupOptions() {
        val optionBackgroundColor = getOptionBackgroundColor()
        binding.btnDefault.setBackgroundTintColor(optionBackgroundColor)
        binding.btnNever.setBackgroundTintColor(optionBackgroundColor)
        binding.btnEveryDay.setBackgroundTintColor(optionBackgroundColor)
        binding.btnEveryWeek.setBackgroundTintColor(optionBackgroundColor)
        binding.btnEveryTwoWeeks.setBackgroundTintColor(optionBackgroundColor)
        binding.btnEveryMonth.setBackgroundTintColor(optionBackgroundColor)
        binding.btnEveryYear.setBackgroundTintColor(optionBackgroundColor)
        binding.btnCustom.setBackgroundTintColor(optionBackgroundColor)

        // The "every two weeks" label reuses the weekly string that showTimetableLabel fills with
        // numberOfWeeks, here with 2. "Every week" uses the fixed string instead.
        binding.tvDefault.text = MessageFormat.format(
            getString(R.string.lessonOccurrence_repeatFrequency),
            1
        )
        binding.tvEveryDay.text = MessageFormat.format(
            getString(R.string.lessonOccurrence_repeatFrequencyTimetable_daily),
            1
        )
        binding.tvEveryTwoWeeks.text = MessageFormat.format(
            getString(R.string.lessonOccurrence_repeatFrequencyTimetable_weekly),
            2
        )
        binding.tvEveryWeek.text = MessageFormat.format(
            getString(R.string.lessonOccurrence_repeatFrequencyTimetable_fixed),
            1
        )
        binding.tvEveryMonth.text = MessageFormat.format(
            getString(R.string.lessonOccurrence_repeatFrequencyTimetable_monthly),
            1
        )

        // Enabled with a null pattern round-trips to the Default image in showRepeatOption. That
        // image shows when the occurrence is recurring but has no type.
        binding.btnDefault.setOnClickListener {
            viewModel.setEnabled(true)
            viewModel.setPattern(null)

            findNavController().navigateUp()
        }
        binding.btnNever.setOnClickListener {
            // Disabling makes showRepeatOption show Never, whatever pattern was stored before.
            viewModel.setEnabled(false)
            viewModel.setPattern(null)

            findNavController().navigateUp()
        }
        binding.btnEveryDay.setOnClickListener {
            viewModel.setEnabled(true)
            // Each preset's separation count matches the checks in showRepeatOption, so reopening
            // the screen marks the same option.
            viewModel.setPattern(RecurringPattern(RecurringPattern.RecurringType.DAILY, 0))

            findNavController().navigateUp()
        }
        binding.btnEveryWeek.setOnClickListener {
            viewModel.setEnabled(true)
            viewModel.setPattern(RecurringPattern(RecurringPattern.RecurringType.WEEKLY, 0))

            findNavController().navigateUp()
        }
        binding.btnEveryTwoWeeks.setOnClickListener {
            viewModel.setEnabled(true)
            viewModel.setPattern(RecurringPattern(RecurringPattern.RecurringType.WEEKLY, 1))

            findNavController().navigateUp()
        }
        binding.btnEveryMonth.setOnClickListener {
            viewModel.setEnabled(true)
            viewModel.setPattern(RecurringPattern(RecurringPattern.RecurringType.MONTHLY, 0))

            findNavController().navigateUp()
        }
        binding.btnEveryYear.setOnClickListener {
            viewModel.setEnabled(true)
            viewModel.setPattern(RecurringPattern(RecurringPattern.RecurringType.YEARLY, 0))

            findNavController().navigateUp()
        }
        // Changes nothing in the view model here; the custom screen reached through this
        // navigation action receives the same activity-scoped view model.
        binding.btnCustom.setOnClickListener {
            findNavController()
                .navigate(R.id.action_lessonOccurrenceRepeatFragment_to_lessonOccurrenceRepeatCustomFragment)
        }
    }
}
