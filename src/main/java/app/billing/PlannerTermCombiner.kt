/*
 * Builds the term id and planner pair used by OverviewViewModel's combined selection.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Planner

internal object PlannerTermCombiner {
    fun combine(
        termId: Long?,
        planner: Planner?
    ) = TermIdAndPlanner(termId, planner)
}
