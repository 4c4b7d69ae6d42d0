/*
 * Shows timetable settings in a bottom sheet whose body is a Compose tree hosted inside a
 * view-binding card. Two view models scoped to the host activity feed it. The date model is
 * exposed through the TimetableActions interface, and the settings model backs every card and is
 * refreshed from Firebase Remote Config. Remote config observation starts in onCreate, before any
 * view exists, and each refresh waits until the fragment is at least started. Card callbacks
 * either dismiss the sheet and hand off to the host activity, or open dialogs and start coroutines
 * in the fragment's lifecycle scope.
 */
package timetable

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.activity.HolidayManagerActivity
import zalbevik.android.gradehelper.realm.Timetable
import zalbevik.android.gradehelper.utilities.MyApplication
import app.timetable.actions.TimetableActions
import app.databinding.NestedCardComposeBinding
import app.dialog.SheetDialog
import view.extensions.setBackgroundTintColor
import kotlinx.coroutines.launch
import options.TimetableSettingsDialog
import settings.DisplayCard
import settings.ScheduleCard
import settings.SectionTitle
import settings.TimetableDetailsCard
import settings.TimetablesCard
import com.google.android.material.elevation.SurfaceColors
import app.livedata.ThemeUtils
import theme.AppTheme
import theme.appFontFamily
import theme.primaryTextColor
import app.billing.DateViewModel
import app.billing.LessonViewModel
import app.billing.TimetableSettingsViewModel
import app.billing.TimetableViewModelFactory
import zalbevik.android.gradehelper.R

/**
 * Passes two true flags to SheetDialog and implements TimetableActions, whose helpers are called
 * from the card callbacks below.
 */
class SettingsBottomSheetFragment : SheetDialog(true, true), TimetableActions {

    companion object

    /**
     * Set in onCreateView; requireBinding throws a NullPointerException if it is read before the
     * view is inflated.
     */
    private var binding: NestedCardComposeBinding? = null
    private val requireBinding get() = binding!!

    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null

    /**
     * Created through activityViewModels, so one instance is shared with the host activity and its
     * other fragments. The factory runs lazily on first access, which needs an attached activity
     * whose application is a MyApplication, or the cast throws.
     */
    val dateViewModel: DateViewModel by activityViewModels {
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
     * Same activity scope as the date model, so settings changed here are visible to other screens
     * of the same activity. Every card in MainView reads from it.
     */
    private val settingsViewModel: TimetableSettingsViewModel by activityViewModels {
        TimetableViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository
        )
    }

    /**
     * Fulfils the TimetableActions contract with the same shared instance, so the interface's
     * helpers act on the data this sheet shows.
     */
    override val repository: DateViewModel get() = dateViewModel

    /**
     * Needs a composable getter because it reads LocalContext, so the surface colour is resolved
     * from the current theme at composition time.
     */
    private val colorCardCompose: Color
        @Composable get() = Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NestedCardComposeBinding.inflate(inflater, container, false)
        // Uses the same theme attribute that onCreateDialog applies to the navigation bar, so the
        // sheet body and the bar match.
        requireBinding.content.setBackgroundTintColor(ThemeUtils.resolveThemeAttribute(inflater.context, R.attr.colorSurface))
        requireBinding.card.apply {
            // Stroke and background share one colour, so the card shows no visible outline.
            setCardBackgroundColor(strokeColor())
            strokeColor = strokeColor()
        }
        // AppTheme supplies the fonts and colours that MainView and the settings cards read.
        requireBinding.composeView.setContent {
            AppTheme {
                MainView()
            }
        }
        return requireBinding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called in onCreate rather than onCreateView, so the listener is registered once per
        // fragment instance even if the view is recreated.
        observeRemoteConfig()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        configUpdateRegistration?.remove()
        configUpdateRegistration = null
        super.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Does nothing when there is no window or no attached context, and returns the dialog
        // unchanged.
        dialog.window?.let { window ->
            context?.let { context ->
                window.navigationBarColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorSurface)
            }
        }
        return dialog
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        // Cards stack top to bottom: timetables, timetable details, schedule, then display, with
        // 40 dp gaps between them.
        Column(modifier = modifier) {
            Text(
                text = stringResource(R.string.settings),
                fontFamily = appFontFamily,
                fontWeight = FontWeight.Medium,
                fontSize = 20.sp,
                color = primaryTextColor(),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 40.dp, bottom = 16.dp),
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(12.dp))
            SectionTitle(Modifier.padding(horizontal = 24.dp), stringResource(R.string.timetables))
            TimetablesCard(
                Modifier.padding(horizontal = 24.dp),
                colorCardCompose,
                settingsViewModel,
                { timetable ->
                    dismiss()
                    // Skipped when the fragment has no activity; the sheet has already been
                    // dismissed either way.
                    activity?.let { saveSelectedTimetable(it, timetable) }
                },
                { timetable ->
                    activity?.let { ctx ->
                        showOptionsMenu(
                            ctx,
                            timetable,
                            { requestTimetableAction(timetable) },
                            { lifecycleScope.launch { runUpdateWithProgress(ctx, timetable) } }
                        )
                    }
                },
                { showHelp(childFragmentManager) },
                {
                    // Runs in the lifecycle scope so it is cancelled with the fragment. Only a
                    // BaseActivity host gets the import flow; any other host does nothing.
                    lifecycleScope.launch {
                        (activity as? BillingHost)?.let { handleDeleteConfirm(it, childFragmentManager) }
                    }
                }
            )
            Spacer(modifier = Modifier.height(40.dp))
            TimetableDetailsCard(Modifier.padding(horizontal = 24.dp), colorCardCompose, settingsViewModel)
            Spacer(modifier = Modifier.height(40.dp))
            // The first callback opens the schedule dialog and the second starts
            // HolidayManagerActivity.
            ScheduleCard(
                Modifier.padding(horizontal = 24.dp),
                settingsViewModel,
                colorCardCompose,
                { activity?.let { TimetableSettingsDialog.showScheduleDialog(it, settingsViewModel) } },
                { startActivity(Intent(activity, HolidayManagerActivity::class.java)) }
            )
            Spacer(modifier = Modifier.height(40.dp))
            SectionTitle(Modifier.padding(horizontal = 24.dp), stringResource(R.string.preferences_display))
            DisplayCard(
                Modifier.padding(horizontal = 24.dp),
                settingsViewModel,
                colorCardCompose,
                {
                    // Unlike the view and style dialogs, the layout dialog also receives
                    // childFragmentManager.
                    activity?.let {
                        TimetableSettingsDialog.showLayoutDialog(it, childFragmentManager, settingsViewModel)
                    }
                },
                { activity?.let { TimetableSettingsDialog.showViewDialog(it, settingsViewModel) } },
                { activity?.let { TimetableSettingsDialog.showStyleDialog(it, settingsViewModel) } }
            )
            Spacer(modifier = Modifier.height(40.dp))
        }
    }

    // Runs the first menu option; the follow-up step is launched once the first one calls back
    private fun requestTimetableAction(timetable: Timetable) = lifecycleScope.launch {
        // Returns without doing anything when the fragment is detached. The captured activity is
        // reused for the second step.
        val ctx = activity ?: return@launch
        // The second step runs only if prepareTimetableAction invokes this callback, and it runs
        // in a new coroutine in the same lifecycle scope.
        handleShare(ctx, childFragmentManager, timetable) {
            lifecycleScope.launch {
                handleLeave(ctx, childFragmentManager, timetable)
            }
        }
    }

    /** Keep track of the remote config updates on the current settings screen instance */
    private fun observeRemoteConfig() {
        val remoteConfig = Firebase.remoteConfig

        // Apply the currently available values without fetching
        lifecycleScope.launchWhenStarted { settingsViewModel.updateCollaborativeAllowed(remoteConfig) }

        // Re-apply the config when the collaborative timetables flag is updated
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                // Updates that do not include this key are ignored, so other remote changes never
                // trigger a refresh here.
                if (configUpdate.updatedKeys.contains("allowCollaborativeTimetables")) {
                    // addOnCompleteListener fires on both success and failure, so the view model
                    // is refreshed even when this call fails.
                    remoteConfig.fetchAndActivate()
                        .addOnCompleteListener {
                            lifecycleScope.launchWhenStarted {
                                settingsViewModel.updateCollaborativeAllowed(remoteConfig)
                            }
                        }
                }
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                // Errors are only logged; the listener stays registered and the current settings
                // stay as they were.
                Log.w("SettingsBottomSheetFrag", "Config update error with code: " + error.code, error)
            }
        })
    }
}
