/*
 * Edits notification filters held in a FilterViewModel shared with the host activity. Three
 * switches set whether absences, tardies and early departures are included, and two buttons open
 * dialogs for days of the week and times of day. Changes go into the view model, and observers
 * tied to the view lifecycle push each value back into the switches and labels, so a recreated
 * view shows the activity-scoped state. The next button posts notifications_next_key to the
 * activity's fragment manager, and the button is kept above the system-bar inset.
 */
package ui.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.billing.FilterViewModel
import app.billing.FilterViewModelFactory
import app.databinding.FragmentNotificationSettingsBinding
import app.notify.DayTimeFormatter
import app.notify.DaysOfWeekDialog
import app.notify.TimePickerDialogs
import zalbevik.android.gradehelper.utilities.MyApplication
import java.time.format.TextStyle
import java.util.Locale
import view.extensions.setBottomMargin

class NotificationSettingsFragment : Fragment() {
    private var _binding: FragmentNotificationSettingsBinding? = null
    private val binding get() = _binding!!
    /**
     * activityViewModels scopes the instance to the activity, so fragments in that activity share
     * one FilterViewModel built by the factory from the application.
     */
    private val viewModel: FilterViewModel by activityViewModels {
        FilterViewModelFactory(
            requireActivity().application
        )
    }
    /**
     * Set in onCreate, which runs before onCreateView, so it is ready when the days observer
     * formats its text.
     */
    private lateinit var locale: Locale

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNotificationSettingsBinding.inflate(inflater, container, false)
        val view = binding.root
        binding.fab.setOnClickListener {
            onNextClick(it)
        }
        // setChecked from an observer also fires this listener when the state changes, passing
        // back the value the view model just emitted.
        binding.firstSwitch.setOnCheckedChangeListener { compoundButton, checked ->
            onFirstSwitchChanged(compoundButton, checked)
        }
        binding.secondSwitch.setOnCheckedChangeListener { compoundButton, checked ->
            onSecondSwitchChanged(compoundButton, checked)
        }
        binding.thirdSwitch.setOnCheckedChangeListener { compoundButton, checked ->
            onThirdSwitchChanged(compoundButton, checked)
        }
        binding.daysButton.setOnClickListener {
            onDayPickerClick(it)
        }
        binding.timesButton.setOnClickListener {
            onTimePickerClick(it)
        }
        val fabLayoutParams = binding.fab.layoutParams as? ViewGroup.MarginLayoutParams
        // Read once so repeated inset passes add to the original layout margin rather than to an
        // adjusted one.
        val initialFabMargin = fabLayoutParams?.bottomMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            applyBottomInset(initialFabMargin, insets)
        }
        // Registered with viewLifecycleOwner, so observers stop when the view is destroyed and a
        // new view registers fresh ones.
        observeViewModel()
        return view
    }

    /**
     * Reads the locale once per fragment instance rather than once per created view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locale = MyApplication.getLocale(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onDayPickerClick(view: View) {
        showDayPicker()
    }

    private fun onTimePickerClick(view: View) {
        showTimePicker()
    }

    private fun onFirstSwitchChanged(view: CompoundButton, checked: Boolean) {
        viewModel.setIncludeAbsent(checked)
    }

    private fun onSecondSwitchChanged(view: CompoundButton, checked: Boolean) {
        viewModel.setIncludeTardy(checked)
    }

    private fun onThirdSwitchChanged(view: CompoundButton, checked: Boolean) {
        viewModel.setIncludeLeftEarly(checked)
    }

    private fun onNextClick(view: View) {
        activity?.supportFragmentManager?.setFragmentResult(
            "notifications_next_key",
            bundleOf()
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
        return insets
    }

    private fun showDayPicker() {
        // A null stored value opens the dialog with nothing selected; the chosen days are
        // converted with toSet() before being stored.
        DaysOfWeekDialog.buildDialog(requireContext(), viewModel.daysOfWeek.value ?: emptySet()) {
            viewModel.setDaysOfWeek(toSet())
        }.show()
    }

    private fun showTimePicker() {
        // Starts from the stored times, or an empty set when none are stored, and writes the
        // chosen set back through setTimesOfDay.
        TimePickerDialogs.createMultipleTimesPickerDialog(
            requireContext(),
            viewModel.timesOfDay.value ?: emptySet(),
            parentFragmentManager
        ) {
            viewModel.setTimesOfDay(it)
        }.show()
    }

    private fun observeViewModel() {
        viewModel.includeAbsent.observe(viewLifecycleOwner) {
            binding.firstSwitch.setChecked(it)
        }
        viewModel.includeTardy.observe(viewLifecycleOwner) {
            binding.secondSwitch.setChecked(it)
        }
        viewModel.includeLeftEarly.observe(viewLifecycleOwner) {
            binding.thirdSwitch.setChecked(it)
        }
        // Each change to the stored times is rendered by DayTimeFormatter into the times label.
        viewModel.timesOfDay.observe(viewLifecycleOwner) { daysOfTime ->
            binding.timesText.setText(
                DayTimeFormatter.formatTimesOfDay(requireContext(), daysOfTime)
            )
        }
        // Days are shown as short weekday names in the locale read in onCreate.
        viewModel.daysOfWeek.observe(viewLifecycleOwner) { daysOfWeek ->
            binding.daysText.setText(
                DayTimeFormatter.formatDaysOfWeek(
                    requireContext(),
                    daysOfWeek,
                    TextStyle.SHORT,
                    locale
                )
            )
        }
    }

}
