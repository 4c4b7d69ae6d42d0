/*
 * A serializable reminder record that takes part in the app's event model through RealmEvent and
 * can describe itself as text through Describable. Its java.time fields are written through
 * dedicated serializers. isArchived, metadata and completedOn are var and can change in place; the
 * other properties are fixed.
 */
package zalbevik.android.gradehelper.realm

import android.content.Context
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer
import serializers.LocalDateTimeSerializer
import serializers.LocalTimeSerializer
import text.Describable

/** A reminder event of a planner; it counts as completed once completedOn is set. */
@Serializable
data class Reminder(
    override val id: String,
    val planner: Planner?,
    override val title: String,
    @Serializable(with = LocalDateSerializer::class)
    override val date: LocalDate,
    @Serializable(with = LocalTimeSerializer::class)
    val time: LocalTime?,
    override val note: String?,
    val color: Int,
    override var isArchived: Boolean,
    @Serializable(with = LocalDateTimeSerializer::class)
    val created: LocalDateTime?,
    override val remindAtList: List<EventRemindAt>?,
    override var metadata: List<EventField>?,
    override val steps: List<EventStep>?,
    @Serializable(with = LocalDateTimeSerializer::class)
    var completedOn: LocalDateTime? = null,
) : RealmEvent, Describable {

    /** The lists are copied, their elements and the planner are shared. */
    constructor(reminder: Reminder) : this(
        reminder.id, reminder.planner, reminder.title, reminder.date, reminder.time, reminder.note, reminder.color,
        reminder.isArchived, reminder.created, reminder.remindAtList?.toList(), reminder.metadata?.toList(),
        reminder.steps?.toList(), reminder.completedOn,
    )

    /**
     * Builds at most three lines; for example, a reminder with no time and a blank note gives just
     * the short localized date, then the title.
     */
    override fun describe(context: Context): String {
        val sb = StringBuilder(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(date))
        // The time is added after a space on the first line only when it is set, using the
        // locale's short time style.
        time?.let { sb.append(" ").append(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(it)) }
        sb.append("\n$title")
        // The note line is skipped when the note is null, empty or only whitespace.
        if (!note.isNullOrBlank()) sb.append("\n$note")
        return sb.toString()
    }
}
