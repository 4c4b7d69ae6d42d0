/*
 * Shows the notification settings screen as a Compose view and turns actions on it into writes to
 * NotificationPrefs. Six MutableStateFlow fields mirror stored values, and onCreate seeds them
 * from notificationPrefs. Each setter or picker callback writes the preference, enqueues
 * NotificationOneTimeSchedulerWorker with the current context, and refreshes the matching flow.
 * Two more methods open the system settings page of one notification channel of this app. MainView
 * stacks two sections in a scrolling column laid out below the status bar and toolbar.
 */
package R8

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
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
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import app.notify.DaysOfWeekDialog
import app.notify.Category as NotificationCategory
import app.notify.NotificationSettings as NotificationPrefs
import app.notify.ReminderDialog
import app.notify.TimePickerDialogs
import zalbevik.android.gradehelper.notifications.NotificationOneTimeSchedulerWorker
import kotlinx.coroutines.flow.MutableStateFlow
import settings.view.classAlertSection
import settings.view.taskSummarySection
import java.time.DayOfWeek
import java.time.LocalTime
import theme.AppTheme

class NotificationPreferenceFragment : BaseFragment() {

    /**
     * The initial values here are placeholders until onCreate reads the real settings;
     * maxMinutesSummary stays an empty string until then.
     */
    val notificationsEnabled = MutableStateFlow(false)
    val selectedTimesOfDay = MutableStateFlow(emptySet<LocalTime>())
    val selectedDaysOfWeek = MutableStateFlow(emptySet<DayOfWeek>())
    val timetableEnabled = MutableStateFlow(false)
    val agendaEnabled = MutableStateFlow(false)
    val maxMinutesSummary = MutableStateFlow("")

    /**
     * Assigned in onCreate; any method below that runs before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var notificationPrefs: NotificationPrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the flows are seeded, since every read that follows goes through it.
        notificationPrefs = NotificationPrefs(requireContext())
        agendaEnabled.value = notificationPrefs.isEnabled(NotificationCategory.AGENDA)
        notificationsEnabled.value = notificationPrefs.isNotificationsEnabled
        selectedTimesOfDay.value = notificationPrefs.timesOfDay
        selectedDaysOfWeek.value = notificationPrefs.daysOfWeek
        timetableEnabled.value = notificationPrefs.isEnabled(NotificationCategory.TIMETABLE)
        maxMinutesSummary.value = notificationPrefs.formattedMaximumMinutesToUpcomingClass
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    MainView()
                }
            }
        }
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        val scrollState = rememberScrollState()
        // The area behind the toolbar changes color once the content has been scrolled
        val topBarColor by animateColorAsState(
            targetValue = if (scrollState.value > 0) scrolledBackgroundColor() else backgroundColor(),
            label = ""
        )
        // Same layering as the general screen's MainView. topBarColor shows only in the fixed
        // strip above the padded content, which is painted separately and scrolls on its own.
        Column(
            modifier = modifier
                .background(topBarColor)
                .padding(top = statusBarHeight() + toolbarHeight() + 8.dp)
                .background(backgroundColor())
                .verticalScroll(scrollState)
                .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
                .padding(vertical = 16.dp)
        ) {
            taskSummarySection(
                Modifier.padding(horizontal = 16.dp)
            )
            // A fixed 40 dp gap separates the two sections, whereas the bottom spacer follows the
            // navigation bar inset.
            Spacer(Modifier.height(40.dp))
            classAlertSection(
                Modifier.padding(horizontal = 16.dp)
            )
            Spacer(Modifier.height(bottomPadding))
        }
    }

    fun setNotificationsEnabled(isEnabled: Boolean) {
        // The flow is set from what notificationPrefs reports after the write, not from isEnabled
        // directly, so it shows the stored state.
        notificationPrefs.isNotificationsEnabled = isEnabled
        NotificationOneTimeSchedulerWorker.enqueue(requireContext())
        notificationsEnabled.value = notificationPrefs.isNotificationsEnabled
    }

    fun showDaysOfWeekPicker() {
        // The callback's receiver is copied with toSet, so repeated days collapse into one. Here
        // the flow is updated before the preference is written, the reverse of the setters below.
        DaysOfWeekDialog.create(requireContext()) { val daysOfWeekSelected = toSet()
            selectedDaysOfWeek.value = daysOfWeekSelected
            notificationPrefs.setDaysOfWeek(daysOfWeekSelected)
            NotificationOneTimeSchedulerWorker.enqueue(requireContext())
        }.show()
    }

    fun showTimesOfDayPicker() {
        // If the fragment has no activity, the safe calls skip the dialog entirely and nothing is
        // shown or saved.
        activity?.supportFragmentManager?.let {
            TimePickerDialogs.createTimesOfDayDialog(
                requireContext(),
                it
            ) { timesOfDay ->
                selectedTimesOfDay.value = timesOfDay
                // The times are stored first, so the enqueue that follows runs after the new value
                // is in notificationPrefs.
                notificationPrefs.setTimesOfDay(timesOfDay)
                NotificationOneTimeSchedulerWorker.enqueue(requireContext())
            }.show()
        }
    }

    fun showMaxMinutesPicker() {
        // The callback receives no value; the summary text is re-read from notificationPrefs
        // inside it and then the worker is enqueued.
        ReminderDialog.create(requireContext()) {
            maxMinutesSummary.value =
                notificationPrefs.formattedMaximumMinutesToUpcomingClass
            NotificationOneTimeSchedulerWorker.enqueue(requireContext())
        }.show()
    }

    fun openAgendaChannelSettings() {
        // The extras name this app's package and the channel id ch_agenda, which must equal the id
        // the channel was registered with for the system page to target it.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, "ch_agenda")
        }
        startActivity(intent)
    }

    fun openTimetableChannelSettings() {
        // Same as the agenda page, but for the ch_timetable channel.
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            putExtra(Settings.EXTRA_CHANNEL_ID, "ch_timetable")
        }
        startActivity(intent)
    }

    fun setAgendaEnabled(isEnabled: Boolean) {
        // The order is write, enqueue, then re-read, so the flow ends with whatever isEnabled
        // returns for AGENDA. For example, passing false leaves the flow false only if the
        // category reads back as disabled.
        notificationPrefs.setCategoryEnabled(NotificationCategory.AGENDA, isEnabled)
        NotificationOneTimeSchedulerWorker.enqueue(requireContext())
        agendaEnabled.value = notificationPrefs.isEnabled(NotificationCategory.AGENDA)
    }

    fun setTimetableEnabled(isEnabled: Boolean) {
        // Follows the same write, enqueue and re-read order as setAgendaEnabled, for the TIMETABLE
        // category.
        notificationPrefs.setCategoryEnabled(NotificationCategory.TIMETABLE, isEnabled)
        NotificationOneTimeSchedulerWorker.enqueue(requireContext())
        timetableEnabled.value = notificationPrefs.isEnabled(NotificationCategory.TIMETABLE)
    }
}
