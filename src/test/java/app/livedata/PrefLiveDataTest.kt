/*
 * Checks that BooleanPrefLiveData emits the stored value only while it has an observer. Writes to
 * other keys are ignored, and re-observing delivers the value written while it was unobserved.
 */
package app.livedata

import android.app.Application
import android.content.Context
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrefLiveDataTest {

	@Test
	fun followsThePreferenceWhileObservedAndCatchesUpWhenObservedAgain() {
		val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("test", Context.MODE_PRIVATE)
		val live = BooleanPrefLiveData(prefs, "flag", false)
		val seen = mutableListOf<Boolean>()
		val observer = Observer<Boolean> { seen += it }

		// Observing delivers the current value, false from the default, before any write.
		live.observeForever(observer)
		prefs.edit().putBoolean("flag", true).commit()
		// A write to a different key adds nothing to seen.
		prefs.edit().putBoolean("other", false).commit()
		live.removeObserver(observer)
		// This write happens with no observer, so nothing is delivered yet.
		prefs.edit().putBoolean("flag", false).commit()
		assertEquals(listOf(false, true), seen)

		live.observeForever(observer)
		// Observing again delivers the current value, false, appended as the third entry.
		assertEquals(listOf(false, true, false), seen)
	}
}
