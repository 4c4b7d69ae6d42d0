/*
 * Opens the timetable tab in a bare themed activity and changes settings through the same
 * MaterialDialog list dialogs the app shows. The choose helper clicks list rows by adapter
 * position and then confirms with the positive button. The weekend change is checked on the grid
 * by counting visible day-name headers. A fresh TimetableSettingsViewModel is built at the end to
 * prove the choices were stored rather than only held in memory.
 */
package timetable

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.TimetableSettingsViewModel
import app.billing.TimetableViewModelFactory
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import options.TimetableSettingsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import weekview.WeekFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.idle
import zalbevik.android.gradehelper.settings.PreferenceActivity
import zalbevik.android.gradehelper.startApp

/** From the timetable tab's settings, weekends off and the day layout, and from the timetable preference page a 90-minute default, are shown and kept. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsBottomSheetFragmentTest {
    /**
     * Scrolls each position into view first, because findViewHolderForAdapterPosition returns null
     * for rows not laid out; the !! turns that into a failure.
     */
    private fun MaterialDialog.choose(vararg positions: Int) {
        idle()
        positions.forEach {
            getRecyclerView().scrollToPosition(it)
            idle()
            getRecyclerView().findViewHolderForAdapterPosition(it)!!.itemView.performClick()
        }
        getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    @Test
    fun settingsChangeTheTimetableAndAreKept() {
        val app = startApp()
        TimetableScreens.seed(app)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val tab = TimetableFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        idle()
        // action_edit_lessons opens the settings sheet as a child of the tab, under the tag
        // checked next.
        tab.onOptionsItemSelected(RoboMenuItem(R.id.action_edit_lessons))
        idle()
        assertTrue(tab.childFragmentManager.findFragmentByTag("SettingsBottomSheetFragment")!!.isAdded)

        // Taken from the activity's ViewModelStore, so every activity-scoped request for
        // TimetableSettingsViewModel gets this same instance.
        val settings = ViewModelProvider(activity, TimetableViewModelFactory(app, app.plannerRepository, app.timetableRepository, app.collaborativeRepository))
            .get(TimetableSettingsViewModel::class.java)
        // Rows 0 and 1 leave Saturday and Sunday off, as the final flags show, so five of the
        // seven day headers stay visible.
        TimetableSettingsDialog.showViewDialog(activity, settings).choose(0, 1)
        assertEquals(5, TimetableScreens.grid(activity.window.decorView)!!.rootView
            .let { root -> (0..6).count { root.findViewById<android.view.View>(dayNames[it]).visibility == android.view.View.VISIBLE } })

        val page = Robolectric.buildActivity(PreferenceActivity::class.java,
            Intent(app, PreferenceActivity::class.java).putExtra("Type", PreferenceActivity.TIMETABLE)).setup().get()
        idle()
        TimetableScreens.tapCompose(page.window.decorView, page.getString(R.string.defaultSubjectDurationPreference_summary))
        (ShadowDialog.getLatestDialog() as MaterialDialog).choose((30..150 step 5).indexOf(90))
        // Row 0 of the layout dialog picks the day layout, after which a WeekFragment is shown.
        TimetableSettingsDialog.showLayoutDialog(activity, activity.supportFragmentManager, settings).choose(0)
        assertTrue(activity.supportFragmentManager.fragments.any { it is WeekFragment })

        // A new instance reads everything back from storage; each LiveData is observed forever so
        // that it holds a value when .value is read.
        val reopened = TimetableSettingsViewModel(app, app.plannerRepository, app.timetableRepository, app.collaborativeRepository)
        assertEquals(listOf(90, TimetableSettingsViewModel.TimetableLayout.DAY, false, false),
            listOf(reopened.readDefaultDuration(), reopened.timetableModeLive.also { it.observeForever {} }.value,
                reopened.saturdayEnabled.also { it.observeForever {} }.value, reopened.sundayEnabled.also { it.observeForever {} }.value))
    }

    /**
     * Header ids in day order, so index 0 to 6 maps to one header view each.
     */
    private val dayNames = listOf(R.id.day0_name, R.id.day1_name, R.id.day2_name, R.id.day3_name, R.id.day4_name,
        R.id.day5_name, R.id.day6_name)
}
