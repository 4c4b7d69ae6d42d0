/*
 * Lays out the libraries screen's list and checks that it holds seven rows. It then taps the
 * licence button in the first row. That tap must start an ACTION_VIEW intent whose data is that
 * library's licence address.
 */
package zalbevik.android.gradehelper.utilities

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.R

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LibrariesActivityTest {
    @Test
    fun licenceButtonOpensTheLibrarysLicence() {
        // visible() attaches the activity's window, so the views can be measured and laid out.
        val activity = Robolectric.buildActivity(LibrariesActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        // Rows exist only after layout, and the 4000-pixel height gives every row room.
        list.layout(0, 0, 1080, 4000)
        // Runs work that is still posted on the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(7, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        first.findViewById<View>(R.id.licenseButton).performClick()

        // nextStartedActivity takes the intent that Robolectric recorded for the click.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://github.com/afollestad/material-dialogs/blob/master/LICENSE.txt", opened.dataString)
    }
}
