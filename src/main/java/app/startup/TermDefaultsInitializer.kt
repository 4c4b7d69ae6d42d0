/*
 * Gives each subject that has no terms yet a list of empty terms, sized by the stored terms
 * preference.
 */
package app.startup

import android.content.Context
import preferences.AppPreferences
import app.subjects.Subject
import app.subjects.SubjectRepository
import app.terms.Term

object TermDefaultsInitializer {
    fun createTerms(context: Context) {
        // Falls back to 2 terms when the preference is absent.
        val termCount = AppPreferences.getPreferences(context).getInt("terms", 2)
        for (name in SubjectRepository.subjectNames(context, true)) {
            val subject = Subject(context, name)
            // Subjects that already have terms are left alone, so a repeat run does not replace
            // them.
            if (subject.termCount() > 0) continue

            val terms = (0 until termCount).map { Term(null, null, null) }
            subject.setTerms(terms)
        }
    }
}
