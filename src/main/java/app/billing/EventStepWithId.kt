/*
 * Pairs an EventStep with a string id in a data class.
 */
package app.billing

import zalbevik.android.gradehelper.realm.EventStep

data class EventStepWithId(
    val id: String,
    val step: EventStep
)
