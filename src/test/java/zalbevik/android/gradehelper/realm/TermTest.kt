/*
 * Checks Term's inclusive date test, its validity on a reversed range, its fallback display name
 * and its serializer round trip; Robolectric supplies the Context from which getDisplayName reads
 * its text.
 */
package zalbevik.android.gradehelper.realm

import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TermTest {
    private val planner = Planner("p1", "School", null)
    private val term = Term(2, planner, null, LocalDate.of(2024, 9, 1), LocalDate.of(2025, 1, 31))

    @Test
    fun datesAreInclusiveAndAReversedTermHoldsNothing() {
        assertTrue(term.containsDate(LocalDate.of(2024, 9, 1)))
        assertTrue(term.containsDate(LocalDate.of(2025, 1, 31)))
        assertFalse(term.containsDate(LocalDate.of(2025, 2, 1)))
        // Start comes after end: a date lying between the two, such as 1 October 2024, is not
        // contained, and the term reports itself invalid.
        val reversed = Term(1, planner, "Bad", LocalDate.of(2025, 1, 31), LocalDate.of(2024, 9, 1))
        assertFalse(reversed.isValid())
        assertFalse(reversed.containsDate(LocalDate.of(2024, 10, 1)))
    }

    @Test
    fun unnamedTermIsCalledByItsOrdinalAndSurvivesJson() {
        val name = term.getDisplayName(ApplicationProvider.getApplicationContext(), Locale.ENGLISH)
        // Term id 2 with a null name gives the English ordinal label.
        assertEquals("2nd Term", name)
        val json = Json.encodeToString(Term.serializer(), term)
        // Dates are written as ISO-8601 strings; the JSON itself is the failure message.
        assertTrue(json, json.contains("\"startOn\":\"2024-09-01\""))
        assertEquals(term, Json.decodeFromString(Term.serializer(), json))
    }
}
