/*
 * Keeps terms whose id is in termIds, in the terms list's order; a null argument yields an empty
 * list.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Term

internal object FilterTerms : (List<Long>?, List<Term>?) -> List<Term> {
    override fun invoke(termIds: List<Long>?, terms: List<Term>?): List<Term> {
        return terms?.filter { termIds?.contains(it.id) ?: false } ?: emptyList()
    }
}
