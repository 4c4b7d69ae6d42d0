/*
 * Checks the theme chooser while a stored "amber" selection is in place, first tapping a locked
 * row and then the free one. A tap on the locked row opens the billing dialog and leaves the
 * stored theme unchanged. Confirming the free row's dialog starts MainActivity, and a newly built
 * chooser then starts with AppTheme.
 */
package zalbevik.android.gradehelper.settings

import zalbevik.android.gradehelper.idle
import android.os.Looper
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import billing.BillingDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import preferences.AppPreferences
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.utilities.ThemeManager

/** Unpaid, a locked theme opens the premium dialog; the free theme is saved and applied after the restart. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ThemeChooserTest {


    @Test
    fun lockedThemeAsksForPremiumAndFreeThemeIsAppliedAfterRestart() {
        val app = startApp()
        // The preference is written before the chooser is built, so the chooser starts out with
        // amber as its selection.
        AppPreferences.getPreferences(app).edit { putString("pref_selected_theme", "amber") }
        val chooser = Robolectric.buildActivity(ThemeChooserActivity::class.java).setup().get()
        // Runs the main looper's queued work, so the list's adapter has bound its rows.
        idle()
        val list = chooser.findViewById<RecyclerView>(R.id.theme_list)
        // A RecyclerView creates view holders only during layout, and
        // findViewHolderForAdapterPosition returns null until then.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // indigo: locked
        idle()
        // The billing dialog is found by the tag it was shown with, its class's simple name.
        assertNotNull(chooser.supportFragmentManager.findFragmentByTag(BillingDialog::class.java.simpleName))
        assertEquals("amber", ThemeManager.getSelectedTheme(app).identifier)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // the free theme
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the dialog restarts the app through MainActivity, and Robolectric records
        // that start instead of running it.
        val restart = shadowOf(chooser).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val again = Robolectric.buildActivity(ThemeChooserActivity::class.java).setup().get()
        // callGetThemeResId reports the theme the new chooser applied from the stored preference.
        assertEquals(R.style.AppTheme, shadowOf(again).callGetThemeResId())
    }
}
