/*
 * Stores one subject's terms as a JSON array string under "terms" in a per-subject preferences
 * file.
 */
package app.subjects

import android.content.Context
import androidx.core.content.edit
import app.terms.Term
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate

/** A subject of the old (pre-planner) store: its own preferences file, "subject_<name>", terms as JSON. */
class Subject(context: Context, name: String) {
    private val preferences = context.getSharedPreferences("subject_$name", Context.MODE_PRIVATE)

    /**
     * A missing key reads as "[]", giving 0.
     */
    fun termCount(): Int = JSONArray(preferences.getString("terms", "[]")).length()

    fun setTerms(terms: List<Term>) {
        val array = JSONArray()
        terms.forEach { term ->
            array.put(JSONObject().apply {
                // Null fields are written as JSON null, so every object keeps all three keys.
                put("name", term.name ?: JSONObject.NULL)
                put("start_on", term.startOn?.toString() ?: JSONObject.NULL)
                put("end_on", term.endOn?.toString() ?: JSONObject.NULL)
            })
        }
        // Replaces the whole stored list.
        preferences.edit { putString("terms", array.toString()) }
    }
}
