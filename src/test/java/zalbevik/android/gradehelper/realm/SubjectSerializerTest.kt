/*
 * Encodes a Subject through its own serializer and decodes it back, checking fields that include
 * the term nested in the target keyed by 1L. It then removes one element from the same text to
 * show that decoding fails, and decodes an empty object as a target with both values null.
 */
package zalbevik.android.gradehelper.realm

import java.time.LocalDate
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** Subject's and SubjectTarget's hand-written serializers: every Subject element is required, targets' are optional. */
class SubjectSerializerTest {
    private val planner = Planner("p1", "School", null)
    private val term = Term(1, planner, "Autumn", LocalDate.of(2026, 9, 1), LocalDate.of(2027, 1, 31))

    @Test
    fun roundTripsAndInsistsOnEveryElement() {
        val subject = Subject("s1", planner, listOf(term), emptyList(), mapOf(1L to SubjectTarget(term, 8.5)),
            "Maths", 7, null, "note", null)
        val json = Json.encodeToString(Subject.Serializer, subject)
        val back = Json.decodeFromString(Subject.Serializer, json)
        assertEquals("Maths", back.name)
        assertEquals(term, back.targets!![1L]!!.term)
        assertEquals(8.5, back.targets!![1L]!!.value!!, 0.0)
        assertNull(back.room)

        assertThrows(SerializationException::class.java) {
            // The pattern includes the leading comma, so the text stays well-formed JSON and the
            // exception can only come from the missing element.
            Json.decodeFromString(Subject.Serializer, json.replace(",\"note\":\"note\"", ""))
        }
        assertEquals(SubjectTarget(null, null), Json.decodeFromString(SubjectTarget.Serializer, "{}"))
    }
}
