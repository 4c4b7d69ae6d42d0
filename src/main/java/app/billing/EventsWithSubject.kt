/*
 * Pairs a nullable event list with a nullable Subject in one value.
 */
package app.billing

import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Subject

data class EventsWithSubject(
    val events: List<RealmEvent>?,
    val subject: Subject?
)
