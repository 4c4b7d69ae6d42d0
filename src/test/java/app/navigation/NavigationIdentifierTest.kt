/*
 * Checks that getDefault answers HOME with nothing stored. Once an identifier's code is stored
 * under the navigation-identifier key in the app preferences, it returns that identifier.
 */
package app.navigation

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preferences.AppPreferences

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationIdentifierTest {

	@Test
	fun defaultScreenIsHomeUntilOneIsStored() {
		val context = ApplicationProvider.getApplicationContext<Context>()
		assertEquals(NavigationIdentifier.HOME, NavigationIdentifier.getDefault(context))
		// Stores TIMETABLE's integer code, which getDefault maps back to TIMETABLE.
		AppPreferences.getPreferences(context).edit { putInt("pref_default_navigation_identifier", NavigationIdentifier.TIMETABLE.code) }
		assertEquals(NavigationIdentifier.TIMETABLE, NavigationIdentifier.getDefault(context))
	}
}
