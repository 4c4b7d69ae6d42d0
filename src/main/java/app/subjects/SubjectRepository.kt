package app.subjects

import android.content.Context
import preferences.AppPreferences

/** The old (pre-planner) subject store: subject names in the app preferences, "subjects". */
object SubjectRepository {
    fun subjectNames(context: Context, sorted: Boolean): List<String> {
        val names = AppPreferences.getPreferences(context).getStringSet("subjects", null)?.toList() ?: emptyList()
        return if (sorted) names.sorted() else names
    }
}
