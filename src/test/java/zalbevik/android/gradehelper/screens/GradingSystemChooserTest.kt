/*
 * Checks the grading-system chooser: tapping the row at position 8 and confirming the dialog
 * stores "system_5points_asc" in preferences. It also makes a FivePointScheme the app's helper,
 * and shows the tick icon on that row only. The list is laid out again after the change, so the
 * rows are rebound before their icons are read.
 */
package zalbevik.android.gradehelper.screens

import zalbevik.android.gradehelper.startApp
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import preferences.AppPreferences
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.gradehelper.GradingSystemChooserActivity

/** Choosing a grading system (after confirming) stores it, makes it the app's scale and ticks its row. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GradingSystemChooserTest {
    private val app: MyApplication by lazy { startApp() }

    @Test
    fun choosingASystemStoresItAndTicksIt() {
        // Reading the lazy property starts the application before the activity is built.
        app
        val activity = Robolectric.buildActivity(GradingSystemChooserActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val row = list.findViewHolderForAdapterPosition(8)!!.itemView // the 5-point system
        // Tapping a row only opens a confirmation dialog; the choice is applied once its positive
        // button is pressed.
        row.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Drains the main looper so the work queued by the confirmation runs before the preference
        // and helper are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("system_5points_asc", AppPreferences.getPreferences(app).getString("pref_grade_helper_identifier", null))
        assertEquals("FivePointScheme", MyApplication.getHelper(app)!!.javaClass.simpleName)
        // A second layout rebinds the rows, so the tick reflects the new choice.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val ticked = list.findViewHolderForAdapterPosition(8)!!.itemView
        assertEquals(View.VISIBLE, ticked.findViewById<View>(R.id.dialog_item_icon).visibility)
        // Row 0 is checked to confirm that the tick shows on the chosen row only.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.dialog_item_icon).visibility)
    }
}
