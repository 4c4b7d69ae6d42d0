/*
 * Converts a Lesson to and from the flat map used for collaborative storage. The secondary
 * constructor rewraps a Lesson's timetable, subject and occurrences as their collaborative
 * subtypes. toMap writes only the lesson's scalar fields and the timetable and subject ids.
 * fromMap rebuilds a lesson from such a map, taking the timetable from the caller and resolving
 * the subject against it. Occurrences are neither written nor read here.
 */
package zalbevik.android.gradehelper.data.firestore.model

import android.graphics.Color
import zalbevik.android.gradehelper.realm.Lesson
import java.time.LocalDateTime

class CollaborativeLesson : Lesson {
    constructor(
        id: String,
        timetable: CollaborativeTimetable?,
        subject: CollaborativeSubject?,
        title: String?,
        color: Int?,
        room: String?,
        note: String?,
        occurrences: List<CollaborativeLessonOccurrence>? = null,
        createdOn: LocalDateTime?
    ) : super(
        id,
        timetable,
        subject,
        title,
        color,
        room,
        note,
        occurrences,
        null,
        createdOn
    )
    /**
     * Each nested object is wrapped in its collaborative subtype, and a null part stays null.
     */
    constructor(lesson: Lesson) : this(
        lesson.id,
        lesson.timetable?.let { CollaborativeTimetable(it) },
        lesson.subject?.let { CollaborativeSubject(it) },
        lesson.title,
        lesson.color,
        lesson.room,
        lesson.note,
        lesson.occurrences?.map { CollaborativeLessonOccurrence(it) },
        lesson.createdOn
    )

    /**
     * Null fields are left out rather than stored as null, and the id is not written because
     * fromMap takes it as an argument. The result is a read-only copy.
     */
    fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        timetable?.id?.let { map["timetableId"] = it }
        subject?.id?.let { map["subjectId"] = it }
        title?.let { map["title"] = it }
        // Stored as an RGB hex string without alpha, e.g. "#1A2B3C"
        color?.let { map["color"] = String.format("#%06X", it and 0xFFFFFF) }
        room?.let { map["room"] = it }
        note?.let { map["note"] = it }
        createdOn?.let { map["createdOn"] = it.toString() }
        return map.toMap()
    }

    companion object {
        fun fromMap(
            lessonId: String,
            timetable: CollaborativeTimetable?,
            data: Map<String, Any?>
        ): CollaborativeLesson {
            val subjectId = data["subjectId"] as? String
            // The subject stays null when the id, the timetable or its subjects are missing.
            val subject = subjectId?.let { timetable?.subjects?.get(it) }
            val title = data["title"] as? String
            // A missing, non-string or malformed color gives null instead of throwing.
            val color = try {
                Color.parseColor(data["color"] as? String)
            } catch (e: Exception) {
                null
            }
            val room = data["room"] as? String
            val note = data["note"] as? String
            val createdOn = try {
                LocalDateTime.parse(data["createdOn"] as? String)
            } catch (e: Exception) {
                null
            }
            // Occurrences are always null here.
            return CollaborativeLesson(
                lessonId,
                timetable,
                subject,
                title,
                color,
                room,
                note,
                null,
                createdOn
            )
        }
    }
}
