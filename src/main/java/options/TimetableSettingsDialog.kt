/*
 * Shows four MaterialDialog choosers for timetable settings: default lesson length, layout,
 * whether Saturday, Sunday and lesson location are shown, and rotation labels. Each one builds its
 * item list and preselects the current value, read from the view model or from AppPreferences. It
 * maps the chosen index back to a value and hands that to a view model setter.
 */
package options

import android.app.Activity
import androidx.fragment.app.FragmentManager
import app.billing.TimetableSettingsViewModel
import app.billing.TimetableSettingsViewModel.TimetableLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import preferences.AppPreferences
import zalbevik.android.gradehelper.R

/**
 * The timetable settings' choice dialogs (written from their caller, the settings sheet): each shows the current
 * value and saves the choice through the settings view model, which keeps it in the preferences.
 */
object TimetableSettingsDialog {
    /** Durations offered for a new lesson, in minutes. */
    val DURATIONS = listOf(30, 45, 50, 55, 60, 90, 120)

    fun showScheduleDialog(activity: Activity, viewModel: TimetableSettingsViewModel): MaterialDialog =
        MaterialDialog(activity).show {
            title(R.string.timetable_default_duration)
            // indexOf yields -1 when the saved duration is not one of DURATIONS. For 45 minutes,
            // the index is 1.
            listItemsSingleChoice(
                items = DURATIONS.map { activity.getString(R.string.minutes_value, it) },
                initialSelection = DURATIONS.indexOf(viewModel.readDefaultDuration()),
            ) { _, index, _ -> viewModel.setDefaultDuration(DURATIONS[index]) }
            positiveButton(R.string.action_confirm)
        }

    fun showLayoutDialog(activity: Activity, manager: FragmentManager, viewModel: TimetableSettingsViewModel): MaterialDialog {
        val layouts = TimetableLayout.entries
        // Uses the live value first. Otherwise it maps the stored int "timetable_mode" through
        // fromValue, falling back to the default layout when no value matches.
        val current = viewModel.timetableModeLive.value ?: TimetableLayout.fromValue(
            AppPreferences.getPreferences(activity).getInt("timetable_mode", TimetableLayout.default.value)) ?: TimetableLayout.default
        return MaterialDialog(activity).show {
            title(R.string.timetable_layout)
            listItemsSingleChoice(items = layouts.map { activity.getString(it.titleRes) },
                initialSelection = layouts.indexOf(current)) { _, index, _ -> viewModel.setLayout(layouts[index]) }
            positiveButton(R.string.action_confirm)
        }
    }

    fun showViewDialog(activity: Activity, viewModel: TimetableSettingsViewModel): MaterialDialog {
        val prefs = AppPreferences.getPreferences(activity)
        // Turns the three stored flags into the checked indices. For Saturday on, Sunday off and
        // location on, this gives [0, 2].
        val initial = listOf(
            prefs.getBoolean("saturdayEnabled", true),
            prefs.getBoolean("sundayEnabled", true),
            prefs.getBoolean("timetable_show_location", true),
        ).withIndex().filter { it.value }.map { it.index }.toIntArray()
        return MaterialDialog(activity).show {
            title(R.string.timetable_weekends)
            listItemsMultiChoice(
                items = listOf(activity.getString(R.string.saturday), activity.getString(R.string.sunday),
                    activity.getString(R.string.timetable_show_location)),
                initialSelection = initial,
            ) { _, indices, _ ->
                viewModel.setSaturdayEnabled(0 in indices)
                // The callback gets every checked index, so each of the three settings is written,
                // and an unchecked one is turned off. Indices follow the item order above.
                viewModel.setSundayEnabled(1 in indices)
                viewModel.setShowLocation(2 in indices)
            }
            positiveButton(R.string.action_confirm)
        }
    }

    fun showStyleDialog(activity: Activity, viewModel: TimetableSettingsViewModel): MaterialDialog {
        // The chosen index i is saved as styles[i], so the two labels pair with the entries by
        // position.
        val styles = AppPreferences.RotationSchedule.entries
        return MaterialDialog(activity).show {
            title(R.string.timetable_rotation_labels)
            listItemsSingleChoice(
                items = listOf(activity.getString(R.string.rotation_numbered), activity.getString(R.string.rotation_lettered)),
                initialSelection = styles.indexOf(viewModel.readRotationSchedule()),
            ) { _, index, _ -> viewModel.setRotationSchedule(styles[index]) }
            positiveButton(R.string.action_confirm)
        }
    }
}
