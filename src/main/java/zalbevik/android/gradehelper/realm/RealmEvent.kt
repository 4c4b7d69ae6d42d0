package zalbevik.android.gradehelper.realm

import java.time.LocalDate
import kotlinx.serialization.Serializable
import text.Describable

/**
 * Sealed so the completion checks below can match on concrete types; Homework and Reminder count
 * as completed once completedOn is set, and other types are not completable.
 */
@Serializable
sealed interface RealmEvent : Describable {

    val id: String

    val title: String

    val date: LocalDate

    /** Null for event types that cannot be completed. */
    val isCompleted: Boolean?
        get() = when (this) {
            is Homework -> completedOn != null
            is Reminder -> completedOn != null
            else -> null
        }

    /** Like [isCompleted], but returns [fallback] for event types that cannot be completed. */
    fun isCompletedOr(fallback: Boolean): Boolean = when (this) {
        is Homework -> completedOn != null
        is Reminder -> completedOn != null
        else -> fallback
    }

    val isArchived: Boolean

    val note: String?

    var metadata: List<EventField>?

    val remindAtList: List<EventRemindAt>?

    val steps: List<EventStep>?
}
