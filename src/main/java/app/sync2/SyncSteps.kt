/*
 * Declares the suspend operations of a marks and subjects sync, along with a runner that drives
 * one pass over them.
 */
package app.sync2

import kotlinx.coroutines.flow.Flow

interface SyncSteps {
    suspend fun fetchMarks(): Any
    suspend fun storeMarks(marks: List<*>): Any
    suspend fun fetchSubjects(): Any
    suspend fun storeSubjects(subjects: List<*>): Any
    fun getScope(): Flow<*>

    companion object Runner {
        // Calls fetchSubjects and then storeMarks with the given marks, discarding both results.
        suspend fun run(steps: SyncSteps, marks: List<*>) {
            steps.fetchSubjects()
            steps.storeMarks(marks)
        }
    }
}
