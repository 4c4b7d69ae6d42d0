/*
 * Defines a serializable homework event that fulfils the RealmEvent contract and can render itself
 * as text. Dates go through custom serializers. Completion is a nullable timestamp that RealmEvent
 * checks to decide isCompleted. A copy constructor duplicates an instance.
 */
package zalbevik.android.gradehelper.realm

import android.content.Context
import zalbevik.android.gradehelper.R
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer
import serializers.LocalDateTimeSerializer
import text.Describable

@Serializable
data class Homework(
    override val id: String,
    val planner: Planner?,
    val subject: Subject?,
    override val title: String,
    @Serializable(with = LocalDateSerializer::class)
    override val date: LocalDate,
    @Serializable(with = LocalDateTimeSerializer::class)
    var completedOn: LocalDateTime?,
    override var isArchived: Boolean,
    override val note: String?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?,
    override var metadata: List<EventField>?,
    override val remindAtList: List<EventRemindAt>?,
    override val steps: List<EventStep>?
) : RealmEvent, Describable {

    /**
     * The three lists are copied with toList, so the copy gets its own list objects, and null
     * lists stay null. Planner, subject and the other values are passed by reference.
     */
    constructor(homework: Homework) : this(
        homework.id,
        homework.planner,
        homework.subject,
        homework.title,
        homework.date,
        homework.completedOn,
        homework.isArchived,
        homework.note,
        homework.createdOn,
        homework.metadata?.toList(),
        homework.remindAtList?.toList(),
        homework.steps?.toList()
    )

    /**
     * Transform this event into a human readable text string
     * @return A string representing the event
     */
    override fun describe(context: Context): String {
        // SHORT style follows the default locale, so the printed date differs between devices.
        val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        val formattedDate = dateFormatter.format(date)
        val sb = StringBuilder()
        sb.append(context.resources.getString(R.string.detail_upcoming_homework))
        sb.append(" - $formattedDate")
        sb.append("\n$title")
        // The subject and note lines are only added when they are neither null nor blank, so the
        // result always has at least the heading line and the title line.
        if (!subject?.name.isNullOrBlank()) {
            sb.append("\n${subject?.name}")
        }
        if (!note.isNullOrBlank()) {
            sb.append("\n$note")
        }
        return sb.toString()
    }
}
