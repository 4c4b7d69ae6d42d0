/*
 * Shows and edits the settings of one timetable in a commit screen: name, colour, date range, week
 * and day cycle, period count, weekdays, plus shared-timetable actions. Every field comes from an
 * activity-scoped EntityDetailViewModel. LiveData observers push each value into the bound views,
 * and picker dialogs write the user's choice back through the view model's setters. The host
 * screen talks to this fragment only through fragment results on the activity's fragment manager:
 * save requests, colour picks, dismiss confirmations, scroll position and the commit-button
 * signal. Saving reads the name straight from the text field and then lets the view model persist
 * it.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import presentation.timetable.dialog.InvitationBottomSheetFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.elevation.SurfaceColors
import app.timetable.views.DestructiveButton
import app.timetable.views.MembersView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.TimetableCommitBinding
import alert.DialogBuilder
import alert.DialogFactory
import drawable.CircleBackgroundDrawable
import view.extensions.capitalizeFirst as capitalizeFirstLetter
import view.extensions.DateUtils
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.showSoftKeyboard
import app.dialog.NumberPickerDialog
import app.repository.AuthRepository
import timetable.LessonTimeFormatter
import theme.AppTheme
import app.billing.EntityDetailViewModel
import app.billing.EntityDetailViewModelFactory
import java.text.MessageFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import kotlinx.coroutines.launch

/**
 * Extends BaseCommitFragment, which supplies hideKeyboard and showColorPickerDialog. All
 * persistent state lives in the shared view model, not in this fragment.
 */
class TimetableCommitFragment : BaseCommitFragment() {

    companion object {}

    /**
     * Assigned in onCreate, before onCreateView composes the action buttons that collect
     * currentUser from it.
     */
    lateinit var authRepository: AuthRepository

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in this class depends
     * on that window.
     */
    private var binding: TimetableCommitBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the application class is not MyApplication.
        val app = requireContext().applicationContext as MyApplication
        authRepository = app.createDataSource()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = TimetableCommitBinding.inflate(inflater, container, false)
        val root = binding!!.root

        // Read once into a local because each read of the getter resolves the colour against the
        // context again.
        val surface1 = surface1

        binding!!.btnName.setBackgroundTintColor(surface1)
        binding!!.btnColor.setBackgroundTintColor(surface1)
        binding!!.btnStartDate.setBackgroundTintColor(surface1)
        binding!!.btnEndDate.setBackgroundTintColor(surface1)
        binding!!.btnNumberOfWeeks.setBackgroundTintColor(surface1)
        binding!!.btnStartWeek.setBackgroundTintColor(surface1)
        binding!!.btnNumberOfDays.setBackgroundTintColor(surface1)
        binding!!.btnStartDay.setBackgroundTintColor(surface1)
        binding!!.btnDays.setBackgroundTintColor(surface1)
        binding!!.btnNumberOfPeriods.setBackgroundTintColor(surface1)
        binding!!.btnWeekNames.setBackgroundTintColor(surface1)

        binding!!.btnColor.setOnClickListener { showIntegerDialog(viewModel.getSelectedPeriod().value) }
        binding!!.btnNumberOfWeeks.setOnClickListener { showNumberOfDaysPicker() }
        binding!!.btnStartWeek.setOnClickListener { showStartWeekPicker() }
        binding!!.btnNumberOfDays.setOnClickListener { showNumberOfPeriodsPicker() }
        binding!!.btnStartDay.setOnClickListener { showStartDatePicker() }
        binding!!.btnDays.setOnClickListener { showDaysOfWeekPicker() }
        binding!!.btnNumberOfPeriods.setOnClickListener { showNumberOfWeeksPicker() }

        // The picker opens on the current value, or today when it is unset, and writes the result
        // back only on confirm.
        binding!!.btnStartDate.setOnClickListener { pickDate(viewModel.getStartDate().value) { viewModel.setStartDate(it) } }
        binding!!.btnEndDate.setOnClickListener { pickDate(viewModel.getEndDate().value) { viewModel.setEndDate(it) } }
        // A long press clears the date to null, which the observers show as the "none" string.
        // Returning true consumes the press so no click follows it.
        binding!!.btnStartDate.setOnLongClickListener { viewModel.setStartDate(null); true }
        binding!!.btnEndDate.setOnLongClickListener { viewModel.setEndDate(null); true }

        binding!!.btnWeekNames.setOnClickListener {
            try {
                // navigate throws when the action is not reachable from the current destination.
                // The exception is logged so the screen stays open.
                findNavController().navigate(R.id.action_general_to_occurrence)
            } catch (e: Exception) {
                Log.e("TimetableCommitFrag", "Could not navigate from general to occurrence", e)
            }
        }
        binding!!.btnClearName.setOnClickListener { binding!!.etName.setText(""); binding!!.etName.showSoftKeyboard() }
        binding!!.composeCollaborative.setContent {
            AppTheme {
                // The lambda lets the shared-timetable content open the invitation bottom sheet.
                this@TimetableCommitFragment.MembersView { showDescriptionDialog() }
            }
        }
        binding!!.composeActions.setContent {
            AppTheme {
                // Recomposes whenever the timetable, the collaborative flag or the signed-in user
                // changes.
                val timetable by viewModel.getCurrentTimetableLive().observeAsState()
                val collaborative by viewModel.getCollaborativeFlag().observeAsState(false)
                val user by authRepository.userState.collectAsState()
                val uid = user?.uid
                // A timetable that is not a CollaborativeTimetable becomes null here, so isAdmin
                // is false for it.
                val collaborativeTimetable = timetable as? CollaborativeTimetable
                val isAdmin = uid != null && collaborativeTimetable != null && collaborativeTimetable.isOwner(uid)
                // in a shared timetable only admins get the first action
                val canDelete = !(collaborative && !isAdmin)

                // Worked cases: not collaborative gives canDelete true; collaborative with an
                // admin uid gives true; collaborative with no user or a non-admin uid gives false
                // and shows the leave button.
                Column {
                    if (canDelete) {
                        DestructiveButton(
                            modifier = Modifier.padding(horizontal = 12.dp),
                            text = stringResource(R.string.delete_timetable),
                            onClick = { showResetDialog() }
                        )
                    } else {
                        DestructiveButton(
                            modifier = Modifier.padding(horizontal = 12.dp).padding(bottom = 2.dp),
                            text = stringResource(R.string.leave_timetable),
                            onClick = { showDeleteDialog() }
                        )
                    }
                }
            }
        }

        root.setBackgroundColor(surface0)
        binding!!.scrollView.setBackgroundColor(surface0)
        // Every scroll change republishes the offset so the host always holds the latest position.
        binding!!.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, y, _, _ ->
            saveScrollPosition(y)
        })

        // Registered with viewLifecycleOwner, so the listener is removed when this view is
        // destroyed. close_activity defaults to true when the bundle lacks it, and any action
        // other than 1 is ignored.
        activity?.supportFragmentManager?.setFragmentResultListener("action_key", viewLifecycleOwner) { _, args ->
            val shouldFinish = args.getBoolean("close_activity", true)
            when (args.getInt("action")) {
                1 -> {
                    // The keyboard is hidden before saving. saveTimetable then reads the name
                    // field and may finish the activity.
                    hideKeyboard()
                    lifecycleScope.launch {
                        saveTimetable(action = 1, closeActivity = shouldFinish)
                    }
                }
            }
        }

        // Bundle.getInt returns 0 when "color" is missing, so that value is still passed to
        // applyTimetable.
        activity?.supportFragmentManager?.setFragmentResultListener("color_key", viewLifecycleOwner) { _, args ->
            val color = args.getInt("color")
            viewModel.setSelectedPeriod(color)
        }

        // A dismiss request is answered at once with the positive result, so the host never has to
        // ask the user before closing.
        activity?.supportFragmentManager?.setFragmentResultListener("action_flow_start_dismiss_user_confirmation", viewLifecycleOwner) { _, _ ->
            activity?.supportFragmentManager?.setFragmentResult("action_flow_positive_dismiss_user_confirmation", Bundle())
        }

        // The original padding is captured once, so each insets pass adds to the base values
        // instead of growing on every dispatch.
        val paddingStart = binding!!.scrollView.paddingLeft
        val paddingEnd = binding!!.scrollView.paddingRight
        val paddingBottom = binding!!.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.scrollView) { v, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarsInsetStart = insets.getInsets(WindowInsetsCompat.Type.systemBars()).left
            val systemBarsInsetEnd = insets.getInsets(WindowInsetsCompat.Type.systemBars()).right
            v.setPaddingLeft(paddingStart + systemBarsInsetStart)
            v.setPaddingRight(paddingEnd + systemBarsInsetEnd)
            v.setPaddingBottom(paddingBottom + imeBottom)
            insets
        }

        // The divider and the shared-timetable block appear and disappear together.
        viewModel.getCollaborativeFlag().observe(viewLifecycleOwner) {
            binding!!.dividerCollaborative.visibility = if (it) View.VISIBLE else View.GONE
            binding!!.composeCollaborative.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.getTimetableTypeData().observe(viewLifecycleOwner) { periodType ->
            binding!!.groupNonShift.visibility = View.GONE
            binding!!.groupShift.visibility = View.GONE
            binding!!.dividerType.visibility = View.GONE

            when(periodType) {
                Timetable.TimetableType.SHIFT -> {
                    binding!!.groupShift.visibility = View.VISIBLE
                    binding!!.dividerType.visibility = View.VISIBLE
                }

                else -> {
                    binding!!.groupNonShift.visibility = View.VISIBLE
                    binding!!.dividerType.visibility = View.VISIBLE
                }
            }
        }

        // Only PERIOD granularity shows the period-count group. Every other value keeps it hidden.
        viewModel.getPeriodTypeData().observe(viewLifecycleOwner) { timetableType ->
            binding!!.groupPeriods.visibility = View.GONE
            binding!!.dividerPeriods.visibility = View.GONE

            if (timetableType == Timetable.Granularity.PERIOD) {
                binding!!.groupPeriods.visibility = View.VISIBLE
                binding!!.dividerPeriods.visibility = View.VISIBLE
            }
        }

        viewModel.getTimetableNameData().observe(viewLifecycleOwner) {
            // Replaces the field's text on each emission. The saved name, however, is whatever the
            // field holds when saveTimetable runs.
            binding!!.etName.setText(it)
        }

        viewModel.getSelectedPeriod().observe(viewLifecycleOwner) {
            // The emitted value is drawn as the swatch colour. The colour dialog is opened with
            // the same value.
            binding!!.viewColor.background = CircleBackgroundDrawable(it)
        }

        viewModel.getStartDate().observe(viewLifecycleOwner) {
            // A null date shows the "none" string instead of a formatted date.
            binding!!.tvStartDate.text = it?.let { dateFormatter.format(it) } ?: getString(R.string.none)
        }

        viewModel.getEndDate().observe(viewLifecycleOwner) {
            binding!!.tvEndDate.text = it?.let { dateFormatter.format(it) } ?: getString(R.string.none)
        }

        viewModel.getWeekCount().observe(viewLifecycleOwner) {
            binding!!.tvNumberOfPeriods.text = it.toString()
        }

        // The label stays empty unless all four summary values are set. It also stays empty when
        // no week in the search window yields an index.
        viewModel.getTimetableSummary().observe(viewLifecycleOwner) { summary ->
            val firstDayOfWeek = LessonTimeFormatter.getStartOfWeek(requireContext())
            var weekName: String? = null
            val weekCount = summary.numberOfWeeks
            val startDate = summary.startDate
            val startWeek = summary.startWeek
            val days = summary.holidays
            if (weekCount != null && startDate != null && startWeek != null && days != null) {
                weekName = ""
                // look up to 520 weeks ahead for the first week with a valid index
                val currentDate = LocalDate.now()
                // The inclusive range 0..519 checks 520 weekly steps starting from today.
                for (weekOffset in 0..519) {
                    val date = currentDate.plusWeeks(weekOffset.toLong())
                    val weekIndex = LessonTimeFormatter.computeWeekOfPeriod(
                        date,
                        startDate,
                        startWeek,
                        weekCount,
                        firstDayOfWeek,
                        days
                    )
                    // A negative index means the date gives no week. The first non-negative one is
                    // turned into a name and the search stops.
                    if (weekIndex >= 0) {
                        weekName = LessonTimeFormatter.formatWeekNumber(
                            requireContext(),
                            weekIndex,
                            weekCount
                        )
                        break
                    }
                }
            }
            binding!!.tvStartWeek.text = weekName ?: ""
        }

        viewModel.getPeriodCount().observe(viewLifecycleOwner) {
            binding!!.tvNumberOfDays.text = it.toString()
        }

        viewModel.getStartDay().observe(viewLifecycleOwner) {
            binding!!.tvStartDay.text = dateFormatter.format(it)
        }

        viewModel.getDaysOfWeek().observe(viewLifecycleOwner) {
            val startDay = LessonTimeFormatter.getStartOfWeek(requireContext())
            // Only dayOfWeek is read from the seven dates that follow, so the exact week this
            // anchor lands in does not matter. Adding 0 to 6 days visits each weekday once.
            val currentDate = LocalDate.now().with(startDay.firstDayOfWeek)

            val daysString = StringBuilder()
            for (i in 0 until 7) {
                val date = currentDate.plusDays(i.toLong())
                val weekDay = date.dayOfWeek

                // Days are listed in calendar order from the locale's first day, not in set order.
                // With Monday first, the set {SUNDAY, MONDAY} prints Mon before Sun in an English
                // locale.
                if (!it.contains(weekDay)) {
                    continue
                }

                if (daysString.isNotEmpty()) {
                    daysString.append(", ")
                }

                val dayName = weekDay.getDisplayName(TextStyle.SHORT, MyApplication.getLocale(requireContext()))
                daysString.append(dayName.capitalizeFirstLetter())
            }

            binding!!.tvDays.text = daysString.toString()
        }

        viewModel.getShiftCount().observe(viewLifecycleOwner) {
            binding!!.tvNumberOfWeeks.text = it.toString()
        }

        return root
    }

    /**
     * Both surface getters call requireContext, so they may be read only while the fragment is
     * attached.
     */
    val surface0: Int
        get() {
            return SurfaceColors.SURFACE_0.getColor(requireContext())
        }


    val surface1: Int
        get() {
            return SurfaceColors.SURFACE_1.getColor(requireContext())
        }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * activityViewModels shares one instance with the other fragments of the same activity. The
     * factory runs only when no instance exists yet, and later fragments reuse it.
     */
    val viewModel: EntityDetailViewModel by activityViewModels {
        EntityDetailViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }

    override fun onResume() {
        super.onResume()
        // Tells the host to show its commit button, then republishes the current scroll offset so
        // the host matches this view after returning.
        activity?.supportFragmentManager?.setFragmentResult("show_commit_button_key", Bundle())
        saveScrollPosition(binding!!.scrollView.scrollY)
    }

    /**
     * Localized MEDIUM style, used for the start, end and start-day labels.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    private fun showDescriptionDialog() {
        val timetable = viewModel.getCurrentTimetableLive().value
        val timetableId = timetable?.id

        // Without a timetable id no sheet is shown, only an error toast.
        timetableId?.let { id ->
            val bottomSheetFragment = InvitationBottomSheetFragment()
            bottomSheetFragment.loadTimetable(id)

            bottomSheetFragment.show(childFragmentManager, InvitationBottomSheetFragment::class.simpleName)
        } ?: run {
            Toast.makeText(activity, R.string.error_invalid_code, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showNumberOfWeeksPicker() {
        // The current week count is the preselection; 2 and 24 are passed along as the dialog's
        // numeric bounds.
        NumberPickerDialog.create(
            requireContext(),
            getString(R.string.timetable_number_weeks_picker_title),
            viewModel.getWeekCount().value,
            2,
            24
        ) {
            viewModel.setWeekCount(it)
        }.show()
    }

    private fun showStartWeekPicker() {
        // No dialog opens while the week count is unset.
        val weekCount = (viewModel.getWeekCount().value ?: return)

        MaterialDialog(requireContext()).show {
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(text = getString(R.string.timetable_select_first_occurrence))
            negativeButton(R.string.action_cancel)

            // One entry per week of the cycle. With a week count of 3 the entries are weeks 1 to
            // 3, and tapping the third passes index 2.
            val items = (1..weekCount).map {
                getString(R.string.timetable_week_name, "$it")
            }
            listItems(items = items) { _, index, _ ->
                if (index < 0 || index >= weekCount) return@listItems

                dismiss()
                // The dialog is dismissed first, then the suspending selection runs on the
                // fragment's lifecycle scope.
                lifecycleScope.launch {
                    viewModel.selectNextPeriodDay(index)
                }
            }
        }
    }

    private fun showNumberOfDaysPicker() {
        val range = 1..4
        // Each option pairs the number with the "days" string formatted for that same count.
        val options = range.map { "$it ${MessageFormat.format(getString(R.string.days), it)}" }
        MaterialDialog(requireContext()).show {
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(R.string.timetable_number_days_picker_title)
            negativeButton(R.string.action_cancel)

            listItems(items = options) { dialog, index, _ ->
                range.toList().getOrNull(index)?.let {
                    viewModel.setShiftCount(it)
                    dialog.dismiss()
                }
            }
        }
    }

    private fun showNumberOfPeriodsPicker() {
        val currentValue = viewModel.getPeriodCount().value

        // The current period count is the preselection; 2 and 20 are passed along as the bounds.
        NumberPickerDialog.create(
            requireContext(),
            getString(R.string.timetable_number_periods_picker_title),
            currentValue,
            2,
            20
        ) {
            viewModel.setPeriodCount(it)
        }.show()
    }

    private fun showStartDatePicker() {
        val currentDateLocal = viewModel.getStartDay().value ?: LocalDate.now()

        // MaterialDatePicker selections are UTC-midnight milliseconds, so the stored day is
        // converted into that form.
        val currentDate = DateUtils.toMillis(currentDateLocal)

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(currentDate)
            .build()

        datePicker.addOnPositiveButtonClickListener { dateInMillis: Long ->
            val date = DateUtils.utcCalendar()
            date.timeInMillis = dateInMillis

            val localDate = DateUtils.toLocalDate(date)

            viewModel.setStartDay(localDate)
        }

        datePicker.show(parentFragmentManager, "DatePickerFragment")
    }

    /**
     * The shared date picker used by the start-date and end-date rows. Only the positive button
     * calls onDateSelected, so cancelling leaves the value unchanged.
     */
    private fun pickDate(date: LocalDate?, onDateSelected: (LocalDate) -> Unit) {
        val selectedDate = date ?: LocalDate.now()

        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setSelection(DateUtils.toMillis(selectedDate))
            .build()

        datePicker.addOnPositiveButtonClickListener { dateInMillis: Long ->
            val calendar = DateUtils.utcCalendar()
            calendar.timeInMillis = dateInMillis
            onDateSelected(DateUtils.toLocalDate(calendar))
        }

        datePicker.show(parentFragmentManager, "DatePickerFragment")
    }

    private fun showDaysOfWeekPicker() {
        val startDay = LessonTimeFormatter.getStartOfWeek(requireContext())
        val currentDate = LocalDate.now().with(startDay.firstDayOfWeek)

        // Weekdays are ordered from the locale's first day, and this order fixes the mapping
        // between list positions and days.
        val weekDays = (0 until 7).map { currentDate.plusDays(it.toLong()).dayOfWeek }
        val dayOptions = weekDays.map { it.getDisplayName(TextStyle.FULL, MyApplication.getLocale(requireContext())).capitalizeFirstLetter() }

        val daysOfWeek = viewModel.getDaysOfWeek().value
        // Each stored day becomes its position in weekDays for preselection. A day not found gives
        // -1 and is skipped.
        val preselectedIndices = daysOfWeek?.mapNotNull { dayOfWeek ->
            val index = weekDays.indexOf(dayOfWeek)
            if (index < 0) return@mapNotNull null
            index
        }

        MaterialDialog(requireContext()).show {
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(text = getString(R.string.select_days_of_week))
            positiveButton(R.string.btn_done)
            negativeButton(R.string.action_cancel)

            listItemsMultiChoice(
                items = dayOptions,
                initialSelection = preselectedIndices?.toIntArray() ?: intArrayOf()
            ) { _, indices, _ ->
                val selectedDays = indices.map {
                    // Positions map back to days in list order, so the view model receives them
                    // ordered from the locale's first day.
                    if (it >= 0) weekDays[it]
                    else null
                }.filterNotNull()

                viewModel.setDaysOfWeek(selectedDays)
            }
        }
    }

    private fun saveScrollPosition(y: Int) {
        val result = bundleOf("y" to y)
        // Published on the activity's fragment manager under "scroll_y_key". The host keeps only
        // the latest value sent.
        activity?.supportFragmentManager?.setFragmentResult("scroll_y_key", result)
    }

    /**
     * Asks for confirmation before deleteTimetable is run with the given uid.
     */
    fun showDeleteTimetableDialog(uid: String) {
        DialogBuilder.createDialog(
            context = requireContext(),
            icon = R.drawable.warning,
            title = R.string.title_del_lesson,
            message = R.string.msg_del_lesson,
            positiveButton = R.string.action_delete,
            onPositiveClicked = { deleteTimetable(uid) },
            negativeButton = R.string.action_cancel,
            isDestructive = true,
        ).show()
    }

    /**
     * Confirmation here runs deleteTimetableAndClose, which finishes the activity on success.
     */
    private fun showResetDialog() {
        DialogBuilder.createDialog(
            context = requireContext(),
            icon = R.drawable.warning,
            title = R.string.delete_timetable,
            message = R.string.msg_del_timetable_save,
            positiveButton = R.string.action_close,
            onPositiveClicked = { deleteTimetableAndClose() },
            negativeButton = R.string.action_cancel,
            isDestructive = true,
        ).show()
    }

    /**
     * Confirmation here runs deleteAccount, which finishes the activity on success.
     */
    private fun showDeleteDialog() {
        DialogBuilder.createDialog(
            context = requireContext(),
            icon = R.drawable.warning,
            title = R.string.leave_timetable,
            message = R.string.msgDelAccount,
            positiveButton = R.string.action_confirm,
            onPositiveClicked = { deleteAccount() },
            negativeButton = R.string.action_cancel,
            isDestructive = true,
        ).show()
    }

    private suspend fun saveTimetable(action: Int, closeActivity: Boolean) {
        // The name is read from the text field at save time, not from the view model.
        val name = binding!!.etName.text.toString()
        // Blank names, whitespace included, are rejected with a warning before the view model is
        // called. For example, "  " saves nothing.
        if (name.isBlank()) {
            Toast.makeText(requireContext(), R.string.msg_add_name_warning, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Any action other than 1 counts as a failed save and shows the error toast.
        val saved = if (action == 1) viewModel.saveTimetable(name) else false
        if (!saved) {
            Toast.makeText(activity, R.string.error_save_timetable, Toast.LENGTH_SHORT).show()
            return
        }
        // close the dialog hosting this screen, if any
        (parentFragment?.parentFragment?.parentFragment as? DialogFragment)?.dismiss()
        if (closeActivity) {
            activity?.finish()
        }
    }

    private fun deleteTimetable(uid: String) {
        // The progress dialog stays up across the suspending delete. A null error means success
        // and triggers a refresh of the current timetable.
        lifecycleScope.launch {
            val dialog =
                DialogFactory.createLoading(requireContext(), R.string.info_deleting_group)
            dialog.show()
            val error = try {
                viewModel.updateCollaborativeName(uid)
            } finally {
                dialog.dismiss()
            }
            if (error != null) {
                Toast.makeText(requireContext(), R.string.error_invalid_code, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.refreshCurrentTimetable()
            }
        }
    }

    private fun deleteTimetableAndClose() {
        // A null error from deleteCurrentTimetable finishes the activity. Any error keeps
        // the screen open and shows a toast.
        lifecycleScope.launch {
            val dialog =
                DialogFactory.createLoading(requireContext(), R.string.delete_timetable_message)
            dialog.show()
            val error = try {
                viewModel.deleteCurrentTimetable()
            } finally {
                dialog.dismiss()
            }
            if (error == null) {
                activity?.finish()
            } else {
                Toast.makeText(requireContext(), R.string.error_invalid_code, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun deleteAccount() {
        // Follows the same pattern with removeCollaborativeTimetable: the activity finishes on a null
        // error, and a toast is shown otherwise.
        lifecycleScope.launch {
            val dialog =
                DialogFactory.createLoading(requireContext(), R.string.delete_account_message)
            dialog.show()
            val error = try {
                viewModel.removeCollaborativeTimetable()
            } finally {
                dialog.dismiss()
            }
            if (error == null) {
                activity?.finish()
            } else {
                Toast.makeText(requireContext(), R.string.error_invalid_code, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
