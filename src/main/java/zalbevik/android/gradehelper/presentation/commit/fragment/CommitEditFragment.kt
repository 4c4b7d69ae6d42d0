/*
 * Builds a form for creating or editing a holiday whose state lives in an activity-scoped
 * HolidayFormViewModel. onCreate may load an existing entry, then onCreateView wires the buttons,
 * the switch and scroll reporting to handlers that push changes into the view model, and
 * observeViewModel copies view-model values back into the views. The save step starts outside: a
 * fragment result under "action_key" runs onActionResult, which validates the form in saveEntity
 * and then creates or updates the entry. The binding exists only between onCreateView and
 * onDestroyView.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.datepicker.MaterialDatePicker
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.SettingsBinding
import view.extensions.DateUtils
import view.extensions.isNightMode
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.showSoftKeyboard
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import com.google.android.material.elevation.SurfaceColors
import app.billing.HolidayFormViewModel
import app.billing.HolidayFormViewModelFactory

class CommitEditFragment : BaseCommitFragment() {

    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    private var _binding: SettingsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    // Shared with the hosting activity
    private val viewModel: HolidayFormViewModel by activityViewModels {
        // The factory gets the application plus the store and notes held by MyApplication, so the
        // host application must be a MyApplication.
        val appContext = requireActivity().application
        val plannerRepository = (activity?.application as MyApplication).plannerRepository
        val holidayRepository = (activity?.application as MyApplication).holidayRepository
        HolidayFormViewModelFactory(appContext, plannerRepository, holidayRepository)
    }

    private fun getSurfaceColorForTheme(): Int {

        // In night mode the page uses SURFACE_0 and the buttons SURFACE_1, and in day mode the two
        // swap, so the buttons always stand apart from the background.
        return if (context?.isNightMode == true)
            SurfaceColors.SURFACE_0.getColor(requireContext())
        else
            SurfaceColors.SURFACE_1.getColor(requireContext())
    }

    private fun getAlternateSurfaceColor(): Int {
        return if (context?.isNightMode == true)
            SurfaceColors.SURFACE_1.getColor(requireContext())
        else
            SurfaceColors.SURFACE_0.getColor(requireContext())
    }

    private fun onStartDateClick(view: View) {

        // The picker opens on the current start date, and the chosen day goes back through
        // setStartDate, so the date label changes only through the collector in observeViewModel.
        showDatePicker(viewModel.startDate.value) { viewModel.setStartDate(it) }
    }

    private fun onEndDateClick(view: View) {
        showDatePicker(viewModel.endDate.value) { viewModel.setEndDate(it) }
    }

    private fun onPushToggled(buttonView: CompoundButton, isChecked: Boolean) {
        viewModel.setRecurring(isChecked)
    }

    private fun onNameClearClick(view: View) {
        // Clearing the text also brings up the keyboard so a new name can be typed at once.
        binding.input.setText("")
        binding.input.showSoftKeyboard()
    }

    private fun onScrollChanged(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

        // Each scroll event publishes the current vertical offset on the activity's fragment
        // manager, so anything listening there can react to the form's scroll position.
        val bundle = bundleOf("y" to scrollY)
        (activity as? FragmentActivity)?.supportFragmentManager?.setFragmentResult("scroll_y_key", bundle)
    }

    private fun onActionResult(requestKey: String, bundle: Bundle) {

        // If the sender leaves out "close_activity", the activity is closed after a successful
        // save.
        val closeActivity = bundle.getBoolean("close_activity", true)
        // Bundle.getInt returns 0 for a missing key, so a result without "action" is handled as a
        // create. Any value other than 0 or 1 is ignored.
        when (bundle.getInt("action")) {
            0 -> {
                // The keyboard is hidden before the coroutine starts, so it is gone before any
                // validation toast appears.
                hideKeyboard()
                lifecycleScope.launch { saveEntity(0, closeActivity) }
            }
            1 -> {
                hideKeyboard()
                lifecycleScope.launch { saveEntity(1, closeActivity) }
            }
        }
    }

    // Keeps the original padding and adds the current insets to it
    private fun applyWindowInsets(paddingInLeft: Int, paddingInRight: Int, paddingInBottom: Int,
                                  view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {

        // The bottom inset comes from the IME, not the system bars, which lifts the form's end
        // above the on-screen keyboard. Left and right still follow the system bars.
        val bottom = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val left = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left
        val right = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right
        // The original padding plus the inset is set each time, so repeated inset passes do not
        // build up. For example, 16 original left padding with a 24 bar inset gives 40, and a
        // later pass with a 0 inset gives back 16.
        view.setPaddingLeft(paddingInLeft + left)
        view.setPaddingRight(paddingInRight + right)
        view.setPaddingBottom(paddingInBottom + bottom)
        return windowInsets
    }

    private fun showDatePicker(date: LocalDate?, onDatePicked: (LocalDate) -> Unit) {
        // With no current date, the picker opens on today.
        val local = date ?: LocalDate.now()
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(local))
            .build()

        picker.addOnPositiveButtonClickListener { millis ->
            val utc = DateUtils.utcCalendar().apply { timeInMillis = millis }
            onDatePicked(DateUtils.toLocalDate(utc))
        }
        picker.show(parentFragmentManager, "DatePickerFragment")
    }

    private fun observeViewModel() {
        // LiveData is bound to the view's lifecycle, while the flows below are collected only
        // while the fragment is at least STARTED, and collection stops when it drops below that
        // state.
        viewModel.holidayName.observe(viewLifecycleOwner) { name ->
            binding.input.setText(name)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.startDate.collect { date ->
                    binding.valueText.text = dateFormatter.format(date)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.endDate.collect { date ->
                    binding.titleText.text = dateFormatter.format(date)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.recurring.collect { checked ->
                    binding.toggleSwitch.isChecked = checked
                }
            }
        }
    }

    private suspend fun saveEntity(mode: Int, closeActivity: Boolean) {
        // Every failed check is collected, but only the first one is shown. The name check runs
        // first, so a blank name hides an interval error.
        val errors: ArrayList<Int> = ArrayList()
        val name = binding.input.text.toString()
        if (name.isBlank())
            errors.add(R.string.csl_name_error)

        val start = viewModel.startDate.value
        // Only an end before the start is rejected. Equal start and end dates pass, which makes a
        // one-day holiday valid.
        if (viewModel.endDate.value.compareTo(start) < 0)
            errors.add(R.string.csl_interval_error)

        if (errors.isNotEmpty()) {
            Toast.makeText(requireContext(), errors[0], Toast.LENGTH_SHORT).show()
            return
        }

        // Mode 1 updates the entry that was loaded, and any other mode creates a new one. The view
        // model reports success as a Boolean.
        val ok = if (mode == 1) viewModel.saveHoliday(name) else viewModel.createHoliday(name)

        if (!ok) {
            Toast.makeText(activity, R.string.db_save_error, Toast.LENGTH_SHORT).show()
            return
        } else {
            (parentFragment as? DialogFragment)?.dismiss()

            if (closeActivity) {
                activity?.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model loads an entry only when a non-null "entity_id" string is supplied.
        // Otherwise the form keeps the view model's current values.
        arguments?.let {
            if (it.containsKey("entity_id")) {
                val id = it.getString("entity_id")
                if (id != null) viewModel.loadHoliday(id)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingsBinding.inflate(inflater, container, false)
        val root = binding.root
        binding.secondRow.setBackgroundTintColor(getAlternateSurfaceColor())
        binding.fourthRow.setBackgroundTintColor(getAlternateSurfaceColor())
        binding.firstRow.setBackgroundTintColor(getAlternateSurfaceColor())
        binding.thirdRow.setBackgroundTintColor(getAlternateSurfaceColor())
        binding.fourthRow.setOnClickListener(this::onStartDateClick)
        binding.firstRow.setOnClickListener(this::onEndDateClick)
        binding.toggleSwitch.setOnCheckedChangeListener(this::onPushToggled)
        binding.actionButton.setOnClickListener(this::onNameClearClick)

        root.setBackgroundColor(getSurfaceColorForTheme())
        binding.scrollView.setBackgroundColor(getSurfaceColorForTheme())
        binding.scrollView.setOnScrollChangeListener(this::onScrollChanged)

        (activity as? FragmentActivity)?.supportFragmentManager?.setFragmentResultListener("action_key", viewLifecycleOwner, this::onActionResult)
        // The XML padding is read once, before any insets arrive, so applyWindowInsets always adds
        // to this base value.
        val paddingInLeft = binding.scrollView.paddingLeft
        val paddingInRight = binding.scrollView.paddingRight
        val paddingInBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { view, windowInsets -> applyWindowInsets(paddingInLeft, paddingInRight, paddingInBottom, view, windowInsets) }

        observeViewModel()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the destroyed view hierarchy from being held after the
        // view is gone.
        _binding = null
    }

}
