/*
 * Checks GradeScale's catalogue and its conversions. All listed systems resolve by identifier, and
 * their titles come from resources. A descending scale maps its best grade to 100 percent. A
 * points scale checks bounds and decimal places and also accepts the letter "O". A letter scale
 * rejects digits.
 */
package zalbevik.android.gradehelper.utilities.gradehelper

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GradeScaleTest {

	@Test
	fun everyListedSystemIsKnownAndTitledFromItsResources() {
		// getAllBundles returns untyped items, so each one is cast to Bundle before its keys are
		// read.
		val bundles = GradeScale.getAllBundles(ApplicationProvider.getApplicationContext<Context>())
			.map { it as Bundle }
		// Exactly eleven systems are listed.
		assertEquals(11, bundles.size)
		// Every listed identifier must resolve through forIdentifier.
		bundles.forEach { assertTrue(GradeScale.forIdentifier(it.getString("Identifier")) != null) }
		val titles = bundles.associate { it.getString("Identifier") to it.getString("Title") }
		// The titles use an en dash, as the resource strings hold it.
		assertEquals("0 – 5", titles["system_5points_asc"])
		assertEquals("0 – 10", titles["system_10points_asc"])
		assertEquals("A – F", titles["alphabetical_asc"])
	}

	@Test
	fun invertedScaleCountsDownBothWays() {
		// On a descending 1–6 scale, grade 1 is 100 percent and grade 6 is 0 percent.
		val scale = GradeScale.forIdentifier("system_6points_desc")
		assertEquals(100f, scale.getPercentage("1"), 0.001f)
		assertEquals(0f, scale.getPercentage("6"), 0.001f)
		assertEquals("1", scale.getGrade(100f))
		// 50 percent sits halfway between 1 and 6, so it maps back to (1 + 6) / 2 = 3.5.
		assertEquals("3.5", scale.getGrade(50f))
	}

	@Test
	fun validityFollowsBoundsPrecisionAndLetters() {
		val scale = GradeScale.forIdentifier("system_10points_asc")
		assertTrue(scale.isValidGrade("8.25"))
		// Two decimal places are accepted and a third is rejected; 10.5 fails because it is above
		// the maximum.
		assertFalse(scale.isValidGrade("8.255"))
		assertFalse(scale.isValidGrade("10.5"))
		assertEquals(-128f, scale.getPercentage("O"), 0f)
		// "O" converts to -128 percent and back again.
		assertEquals("O", scale.getGrade(-128f))
		val letters = GradeScale.forIdentifier("alphabetical_asc")
		assertFalse(letters.isValidGrade("7"))
	}
}
