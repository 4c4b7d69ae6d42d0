/*
 * Builds a timetable settings screen in Compose and routes its clicks to dialogs and to the
 * TimetableActions methods. Two view models are scoped to the host activity: the one behind
 * pickerViewModel feeds every section and receives each value chosen in a dialog, while the other
 * is exposed through repository for the TimetableActions calls. A remote config listener is
 * registered in onCreate and removed in onDestroy, so it lives as long as the fragment. Clicks
 * that call suspending actions start coroutines in lifecycleScope, which cancels them when the
 * fragment is destroyed.
 */
package R8

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import components.CalendarSection
import components.LessonDefaultsSection
import settings.SectionTitle as PreferenceCategoryHeader
import settings.TimetablesCard as TimetableListSection
import settings.TimetableDetailsCard as TimetableSyncSection
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.activity.HolidayManagerActivity
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import app.timetable.actions.TimetableActions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import preferences.AppPreferences
import theme.AppTheme
import view.extensions.DateUtils
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.TimetableSettingsViewModel
import app.billing.TimetableViewModelFactory
import java.time.LocalTime

class TimetablePreferenceFragment : BaseFragment(), TimetableActions {

    /**
     * activityViewModels scopes this instance to the host activity, so other fragments of the same
     * activity share it; the lambda runs only when no instance exists yet and builds the factory
     * from the application's repositories.
     */
    val timetableViewModel: DateViewModel by activityViewModels {
        LessonViewModel(
            requireActivity().application,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).holidayRepository
        )
    }

    /**
     * Also activity-scoped, so values written by the companion dialogs are seen by every fragment
     * that reads this model.
     */
    private val pickerViewModel: TimetableSettingsViewModel by activityViewModels {
        TimetableViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository
        )
    }

    /**
     * Kept so onDestroy can stop remote config from calling back into a destroyed fragment; null
     * means nothing is registered.
     */
    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeRemoteConfig()
    }

    override fun onDestroy() {
        // Removing before super.onDestroy ends callbacks whose coroutines would target this
        // fragment's lifecycleScope; nulling the field keeps a later call from removing the
        // registration twice.
        configUpdateRegistration?.remove()
        configUpdateRegistration = null
        super.onDestroy()
    }

    // Refreshes the collaborative timetables flag now and whenever remote config updates it
    private fun observeRemoteConfig() {
        val remoteConfig = Firebase.remoteConfig
        // The block waits until the lifecycle reaches STARTED, so the first read happens once the
        // screen is shown rather than during onCreate.
        lifecycleScope.launchWhenStarted {
            pickerViewModel.updateCollaborativeAllowed(remoteConfig)
        }
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {

            override fun onError(error: FirebaseRemoteConfigException) {
                // Errors are only logged; the flag keeps whatever value the last successful read
                // gave it.
                Log.w(
                    "SettingsBottomSheetFrag",
                    "Config update error with code: " + error.code,
                    error
                )
            }

            override fun onUpdate(configUpdate: ConfigUpdate) {
                // Updates to other keys are ignored, so only this flag triggers a fetch.
                if (configUpdate.updatedKeys.contains("allowCollaborativeTimetables")) {
                    // addOnCompleteListener fires on both success and failure, so the flag is
                    // re-read even when activation fails, using the values already active.
                    remoteConfig.fetchAndActivate().addOnCompleteListener {
                        lifecycleScope.launchWhenStarted {
                            pickerViewModel.updateCollaborativeAllowed(remoteConfig)
                        }
                    }
                }
            }
        })
    }

    // Asks for confirmation, then opens the picker for the given timetable
    private fun showTimetableConfirmation(timetable: Timetable): Job =
        lifecycleScope.launch {
            // Returns without acting when the fragment has been detached by the time the coroutine
            // runs.
            val ctx = activity ?: return@launch
            handleShare(ctx, childFragmentManager, timetable) {
                // handleLeave runs in its own coroutine, started only if handleShare invokes this
                // callback.
                lifecycleScope.launch {
                    handleLeave(ctx, childFragmentManager, timetable)
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    MainView()
                }
            }
        }

    /**
     * Returns the same activity-scoped instance as timetableViewModel, so the TimetableActions
     * methods and this screen share state.
     */
    override val repository: DateViewModel get() {
        return timetableViewModel
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        // The bottom navigation bar inset is kept here and added as a spacer at the end, so the
        // last card can scroll clear of the bar.
        val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        val scrollState = rememberScrollState()
        // Any positive scroll offset switches the target color; for example, an offset of 0 gives
        // backgroundColor() and 1 gives scrolledBackgroundColor(), and the change is animated.
        val animatedColor by animateColorAsState(
            targetValue = if (scrollState.value > 0) scrolledBackgroundColor() else backgroundColor(),
            label = ""
        )
        // Modifier order matters: the first background fills the top padding area with the
        // animated color, the second paints only the region below it, and verticalScroll comes
        // after the padding, so the header gap stays fixed while the cards scroll.
        Column(
            modifier = modifier
                .background(animatedColor)
                // Leaves room for the status bar and toolbar above the content
                .padding(top = statusBarHeight() + toolbarHeight() + 8.dp)
                .background(backgroundColor())
                .verticalScroll(scrollState)
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Horizontal))
                .padding(vertical = 16.dp)
        ) {
            PreferenceCategoryHeader(
                Modifier.padding(horizontal = 24.dp),
                stringResource(R.string.timetables)
            )
            // Each callback checks activity first, so clicks that arrive while the fragment is
            // detached do nothing.
            TimetableListSection(
                Modifier.padding(horizontal = 16.dp),
                cardColor(),
                pickerViewModel,
                { timetable: Timetable ->
                    activity?.let { saveSelectedTimetable(it, timetable) }
                },
                { timetable: Timetable ->
                    activity?.let { ctx ->
                        showOptionsMenu(
                            ctx,
                            timetable,
                            { showTimetableConfirmation(timetable) },
                            {
                                // Launched in lifecycleScope so the update is cancelled if the
                                // fragment is destroyed part way through.
                                lifecycleScope.launch {
                                    runUpdateWithProgress(ctx, timetable)
                                }
                            }
                        )
                    }
                },
                { showHelp(childFragmentManager) },
                {
                    // handleDeleteConfirm needs a BillingHost; with any other host activity the click
                    // does nothing.
                    lifecycleScope.launch {
                        (activity as? BillingHost)?.let {
                            // Runs inside a coroutine because handleDeleteConfirm is called from a
                            // suspending context here.
                            handleDeleteConfirm(it, childFragmentManager)
                        }
                    }
                }
            )
            Spacer(modifier = Modifier.height(40.dp))
            TimetableSyncSection(
                Modifier.padding(horizontal = 16.dp),
                cardColor(),
                pickerViewModel
            )
            Spacer(modifier = Modifier.height(40.dp))
            PreferenceCategoryHeader(
                Modifier.padding(horizontal = 16.dp),
                stringResource(R.string.timetable)
            )
            LessonDefaultsSection(
                Modifier.padding(horizontal = 16.dp),
                pickerViewModel,
                cardColor(),
                { activity?.let { showTimePickerDialog(it, childFragmentManager, pickerViewModel) } },
                { activity?.let { showSubjectPicker(it, pickerViewModel) } },
                { activity?.let { showColorPicker(it, pickerViewModel) } }
            )
            Spacer(modifier = Modifier.height(40.dp))
            CalendarSection(
                Modifier.padding(horizontal = 16.dp),
                pickerViewModel,
                cardColor(),
                { activity?.let { showDurationPicker(it, pickerViewModel) } },
                { startActivity(Intent(activity, HolidayManagerActivity::class.java)) }
            )
            Spacer(modifier = Modifier.height(bottomPadding))
        }
    }

    companion object {

        fun showSubjectPicker(activity: Activity, model: TimetableSettingsViewModel) {
            // Gives 25 choices from 30 to 150 minutes in steps of 5: 30, 35, 40 and so on.
            val options = (30..150 step 5).toList()
            MaterialDialog(activity).show {
                cornerRadius(res = R.dimen.dialog_corner_radius)
                title(R.string.defaultSubjectDurationPreference_summary)
                positiveButton(R.string.save)
                negativeButton(R.string.attendance_limits_cancel)
                listItemsSingleChoice(
                    items = options.map { activity.getString(R.string.minutes_arg, it) },
                    initialSelection = options.indexOf(model.readDefaultDuration())
                ) { _, i, _ ->
                    options.getOrNull(i)?.let { model.setDefaultDuration(it) }
                }
            }
        }

        fun showTimePickerDialog(activity: Activity, fragmentManager: FragmentManager, model: TimetableSettingsViewModel) {
            // The picker opens at the current default start time.
            val current = model.readDefaultStartTime()
            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(DateUtils.timeFormat(activity))
                .setHour(current.hour)
                .setMinute(current.minute)
                .build()

            picker.addOnPositiveButtonClickListener { v -> save(model, picker, v) }
            // Shown on the given fragment manager; callers pass childFragmentManager, so the
            // dialog belongs to this fragment.
            picker.show(fragmentManager, "TimePickerDialog")
        }

        private fun save(model: TimetableSettingsViewModel, picker: MaterialTimePicker, view: View) {
            // Seconds are always zero, because only the hour and minute are taken from the picker.
            val time = LocalTime.of(picker.hour, picker.minute)
            model.setDefaultStartTime(time)
        }

        fun showDurationPicker(activity: Activity, model: TimetableSettingsViewModel) {
            MaterialDialog(activity).show {
                title(R.string.timetablePreferenceStart)
                positiveButton(R.string.save)
                negativeButton(R.string.attendance_limits_cancel)
                cornerRadius(res = R.dimen.dialog_corner_radius)
                // No initial selection is set, so the current start of week is not highlighted.
                listItemsSingleChoice(
                    R.array.days_of_week
                ) { _, i, _ ->
                    model.setStartOfWeek(i)
                }
            }
        }

        fun showColorPicker(activity: Activity, model: TimetableSettingsViewModel) {
            // Choices follow the declaration order of the enum entries, and each label comes from
            // that entry's nameRes.
            val colors = AppPreferences.RotationSchedule.entries.toTypedArray()
            MaterialDialog(activity).show {
                cornerRadius(res = R.dimen.dialog_corner_radius)
                title(R.string.timetablePreferenceSyncColors)
                positiveButton(R.string.save)
                negativeButton(R.string.attendance_limits_cancel)
                listItemsSingleChoice(
                    items = colors.map { activity.getString(it.nameRes) },
                    initialSelection = colors.indexOf(model.readRotationSchedule())
                ) { _, index, _ ->
                    val selectedColor = colors.getOrNull(index)
                    // A null here means the index fell outside the entries, and then nothing is
                    // saved.
                    if (selectedColor != null) {
                        model.setRotationSchedule(selectedColor)
                    }
                }
            }
        }
    }
}
