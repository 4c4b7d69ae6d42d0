/*
 * Exam is a serializable planner event with a date, optional subject, time, duration and category,
 * and mutable lists of reminders and steps. The copy constructor duplicates an exam, and describe
 * renders it as localized multi-line text. Category converts between enum entries and numeric
 * codes through a lookup filled once when its companion loads.
 */
package zalbevik.android.gradehelper.realm

import android.content.Context
import android.util.SparseArray
import kotlinx.serialization.Serializable
import serializers.LocalDateSerializer
import serializers.LocalDateTimeSerializer
import serializers.LocalTimeSerializer
import text.Describable
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Serializable
data class Exam (
    override val id: String,
    val planner: Planner?,
    val subject: Subject?,
    override val title: String,
    @Serializable(with = LocalDateSerializer::class)
    override val date: LocalDate,
    @Serializable(with = LocalTimeSerializer::class)
    val startTime: LocalTime?,
    val duration: Int?,
    val category: Category?,
    override var isArchived: Boolean,
    override val note: String?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?,
    override var metadata: List<EventField>?,
    override val remindAtList: MutableList<EventRemindAt>?,
    override val steps: MutableList<EventStep>?
) : RealmEvent, Describable {

    /**
     * Builds a copy whose metadata, reminder and step lists are new lists, so adding or removing
     * entries on the copy leaves the original's lists unchanged; the elements themselves are still
     * shared.
     */
    constructor(exam: Exam) : this (
        exam.id,
        exam.planner,
        exam.subject,
        exam.title,
        exam.date,
        exam.startTime,
        exam.duration,
        exam.category,
        exam.isArchived,
        exam.note,
        exam.createdOn,
        exam.metadata?.toMutableList(),
        exam.remindAtList?.toMutableList(),
        exam.steps?.toMutableList()
    )

    /**
     * Starts with the localized "exam" label and the short-format date, then the title on its own
     * line. Category label, subject name and note follow, one line each, and each is skipped when
     * null. A note of only spaces is dropped, giving just the first two lines.
     */
    override fun describe(context: Context): String {
        val df = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        val dateFormatted = df.format(this.date)

        val textBuilder = StringBuilder()
        val typeFormatted = context.getResources().getString(zalbevik.android.gradehelper.R.string.exam)
        textBuilder.append(typeFormatted)
        textBuilder.append(" - $dateFormatted")
        textBuilder.append("\n${this.title}")

        this.category?.let { textBuilder.append("\n"+context.getString(it.label)) }

        // Blank or whitespace-only subject names are skipped, like blank notes below.
        this.subject?.name?.let {
            if (!it.isBlank())
                textBuilder.append("\n${this.subject?.name}")
        }

        this.note?.let {
            if (!it.isBlank())
                textBuilder.append("\n${this.note}")
        }

        return textBuilder.toString()
    }

    enum class Category(val code: Int, val label: Int) {
        WRITTEN(1, zalbevik.android.gradehelper.R.string.written_test), ORAL(2, zalbevik.android.gradehelper.R.string.oral_test), PRACTICAL(3, zalbevik.android.gradehelper.R.string.practical_test);

        companion object {
            // Lookup of categories by their numeric code
            private val byValue = SparseArray<Category>()
            init {
                for (category in Category.entries) {
                    byValue.put(category.code, category)
                }
            }

            /**
             * Only codes 1, 2 and 3 resolve; any other code, such as 0 or 4, returns null.
             */
            fun fromCode(code: Int): Category? = byValue.get(code)
        }
    }

}
