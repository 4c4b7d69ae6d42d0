/*
 * Pairs an optional term id with an optional Planner; visible within this module only.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Planner

internal data class TermIdAndPlanner(
    val termId: Long?,
    val planner: Planner?
)
