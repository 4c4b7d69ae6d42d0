/*
 * Opens PreferenceActivity on its general page and chooses a start screen in the navigation
 * picker. It then opens a fresh page and reads defaultNavigation, so the choice must come back
 * from storage rather than from the first fragment.
 */
package zalbevik.android.gradehelper.settings

import zalbevik.android.gradehelper.idle
import R8.GeneralPreferenceFragment
import android.content.Intent
import android.os.Looper
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** The start screen chosen on the general page is kept: the page shows it again when reopened. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GeneralPreferencesTest {


    private fun openGeneralPage(): GeneralPreferenceFragment {
        val intent = Intent(startApp(), PreferenceActivity::class.java).putExtra("Type", PreferenceActivity.GENERAL)
        val page = Robolectric.buildActivity(PreferenceActivity::class.java, intent).setup().get()
        idle()
        // The cast fails if the frame holds any other fragment.
        return page.supportFragmentManager.findFragmentById(R.id.settings_frameLayout) as GeneralPreferenceFragment
    }

    @Test
    fun chosenStartScreenIsKept() {
        openGeneralPage().showNavigationPicker()
        val picker = ShadowDialog.getLatestDialog() as MaterialDialog
        // The choice is made by position, so index 4 gives GRADES only while the picker keeps its
        // order.
        picker.checkItem(4) // grades
        picker.getActionButton(WhichButton.POSITIVE).performClick()
        idle()

        // The first page is never finished; the value is read from a second, separate page.
        assertEquals(NavigationIdentifier.GRADES, openGeneralPage().defaultNavigation.value)
    }
}
