/*
 * Passes term reads, inserts and deletes through to TermDao and exposes a planner's terms as an
 * observable query. upsertTerms turns a failed replacement into false.
 */
package app.repository

import android.util.Log
import app.attendance.TermDao
import zalbevik.android.gradehelper.realm.Term

class TermRepository(private val termDao: TermDao) {
    companion object {
        private const val TAG = "TermRepository"
    }

    suspend fun getAllTerms() = termDao.getAllTerms()

    suspend fun deleteTermsOfPlanner(plannerId: String?) = termDao.deleteTermsOfPlanner(plannerId)

    suspend fun insertTerms(terms: List<Term>) = termDao.insertTerms(terms)

    fun getTermsLive(plannerId: String) = termDao.observeTermsByPlanner(plannerId)

    /**
     * A null plannerId throws at !! inside the try, so it is logged and gives false like any DAO
     * exception.
     */
    suspend fun upsertTerms(plannerId: String?, terms: List<Term>): Boolean {
        try {
            termDao.replaceTermsForPlanner(plannerId!!, terms)
        } catch (e: Exception) {
            Log.e(TAG, "Error on upsert", e)
            return false
        }
        return true
    }
}
