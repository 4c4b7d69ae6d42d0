package agenda

import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import java.time.LocalDateTime

/**
 * Open so that CardItem can reuse the same fields with a different row type.
 */
open class EventItem(
    val event: RealmEvent,
    val isCompleted: Boolean,
    val isImportant: Boolean,
) : ListItem() {

    override val type = ItemType.ITEM

    val title: String = event.title

    /**
     * When the event was completed; only reminders and homework can be completed.
     */
    val dateTime: LocalDateTime? = when (event) {
        is Reminder -> event.completedOn
        is Homework -> event.completedOn
        else -> null
    }

    val subjectName: String? = when (event) {
        is Homework -> event.subject?.name
        is Exam -> event.subject?.name
        else -> null
    }

    /**
     * Holds the subject color for homework and exams, and the reminder's own color. There is no
     * else branch, so a new event subtype must be handled here.
     */
    val subjectId: Int? = when (event) {
        is Homework -> event.subject?.color
        is Exam -> event.subject?.color
        is Reminder -> event.color
    }
}
