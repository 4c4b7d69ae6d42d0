package agenda

import android.content.Context
import android.graphics.Color
import timetable.LessonTimeFormatter
import timetable.LessonWithOccurrenceIdAndDate
import java.util.Locale

/**
 * A lesson row of the agenda: its time range as title, its subject (or own title) and room as
 * subtitle, the lesson's or subject's colour. The flags place it in its day's group of lessons.
 */
class LessonListItem(
    context: Context,
    val lesson: LessonWithOccurrenceIdAndDate,
    val isSingle: Boolean,
    val isFirst: Boolean,
    val isLast: Boolean,
) : ListItem() {

    override val type = ItemType.LESSON

    val title: String = LessonTimeFormatter.formatLesson(
        context, lesson, lesson.getTimetableType(), Locale.getDefault()
    )

    val subtitle: String = listOfNotNull(
        lesson.lesson.subject?.name ?: lesson.lesson.title,
        lesson.lesson.room?.takeIf { it.isNotBlank() },
    ).joinToString(" • ")

    val color: Int = lesson.lesson.color ?: lesson.lesson.subject?.color ?: Color.GRAY
}
