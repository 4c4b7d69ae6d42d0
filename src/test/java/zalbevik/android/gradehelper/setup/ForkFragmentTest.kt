/*
 * Checks that ForkFragment's skip button sends a fragment result under "fork_next_key". The result
 * carries a Config whose choice is SKIP. The fragment runs in a bare AppCompatActivity, so no
 * app-specific activity setup is involved.
 */
package zalbevik.android.gradehelper.setup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import zalbevik.android.gradehelper.R

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ForkFragmentTest {
    @Test
    fun skipButtonReportsSkipChoice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The app theme is set before the fragment is added, so the fragment's views are inflated
        // with it.
        activity.setTheme(R.style.AppTheme)
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ForkFragment::class.java, null).commitNow()
        var result: Bundle? = null
        // The activity is already resumed, so a result set by the fragment reaches this listener
        // right away and fills result.
        activity.supportFragmentManager.setFragmentResultListener("fork_next_key", activity) { _, b -> result = b }

        activity.findViewById<android.view.View>(R.id.skipButton).performClick()

        // The deprecated getParcelable(String) is used because it takes only the key.
        @Suppress("DEPRECATION")
        val config = result!!.getParcelable<ForkFragment.Config>("fork_config_key")
        assertEquals(ForkFragment.Config.Choice.SKIP, config!!.choice)
    }
}
