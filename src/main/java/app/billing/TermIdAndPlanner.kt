package app.billing

import zalbevik.android.gradehelper.realm.Planner

/**
 * The selected term id and planner as one value (written from its callers, PlannerTermCombiner and
 * OverviewViewModel, which destructure it as (termId, planner)).
 */
data class TermIdAndPlanner(val termId: Long?, val planner: Planner?)
