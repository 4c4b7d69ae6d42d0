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
     * Only reminders and homework have a time here. For homework it is completedOn.
     */
    val dateTime: LocalDateTime? = when (event) {
        is Reminder -> event.dateTime
        is Homework -> event.completedOn
        else -> null
    }

    val subjectName: String? = when (event) {
        is Homework -> event.subject?.name
        is Exam -> event.subject?.name
        else -> null
    }

    /**
     * Holds the subject color for homework and exams, but subjectId for reminders. There is no
     * else branch, so a new event subtype must be handled here.
     */
    val subjectId: Int? = when (event) {
        is Homework -> event.subject?.color
        is Exam -> event.subject?.color
        is Reminder -> event.subjectId
    }
}
