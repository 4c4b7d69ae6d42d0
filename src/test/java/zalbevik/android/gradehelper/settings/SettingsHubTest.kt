/*
 * Clicks every row of the settings hub in turn and reads the intent each click starts. Preference
 * pages are built and their toolbar title is compared with the row title. Other rows must start
 * the activity mapped to their title.
 */
package zalbevik.android.gradehelper.settings

import zalbevik.android.gradehelper.idle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.navigation.NavigationIdentifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.startMain
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.startApp

/** Each row of the settings hub opens the page its title names; preference pages show that title too. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsHubTest {


    @Test
    fun eachRowOpensThePageItNames() {
        startApp()
        val main = startMain(NavigationIdentifier.SETTINGS)
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The tall layout gives every row a view holder before the loop.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val expected = mapOf(
            "Account" to AccountActivity::class.java,
            "Planners" to PlannersActivity::class.java,
            "Terms" to TermSettingsActivity::class.java,
            "Holidays" to zalbevik.android.gradehelper.activity.HolidayManagerActivity::class.java,
            "Backup" to zalbevik.android.gradehelper.backup.BackupActivity::class.java,
            "Personalization" to ThemeChooserActivity::class.java,
        )
        for (i in 0 until list.adapter!!.itemCount) {
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            val title = row.findViewById<TextView>(R.id.title).text.toString()
            row.performClick()
            // nextStartedActivity takes intents one at a time, so each pass reads the intent of
            // its own row.
            val intent = shadowOf(main).nextStartedActivity
            if (intent.component!!.className == PreferenceActivity::class.java.name) {
                val page = Robolectric.buildActivity(PreferenceActivity::class.java, intent).setup().get()
                assertEquals(title, page.findViewById<Toolbar>(R.id.toolbar).title.toString())
                // Each built preference page is finished before the next row is clicked.
                page.finish()
            } else {
                // A row title missing from the map fails with a NullPointerException, so a new
                // non-preference row needs an entry there; the title is the failure message.
                assertEquals(title, expected[title]!!.name, intent.component!!.className)
            }
        }
    }
}
