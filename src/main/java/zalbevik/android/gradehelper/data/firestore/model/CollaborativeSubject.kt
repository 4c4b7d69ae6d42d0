/*
 * Converts a Subject to and from a flat map of strings, keeping only id, name, color and creation
 * time. The other Subject fields are passed as null, and CollaborativeTimetable stores these maps
 * under its "subjects" entry.
 */
package zalbevik.android.gradehelper.data.firestore.model

import android.graphics.Color
import zalbevik.android.gradehelper.realm.Subject
import java.time.LocalDateTime

class CollaborativeSubject(
    id: String,
    name: String,
    color: Int,
    createdOn: LocalDateTime?
) : Subject(
    id,
    null,
    null,
    null,
    null,
    name,
    color,
    null,
    null,
    createdOn
) {

    constructor(subject: Subject): this(
        subject.id,
        subject.name,
        subject.color,
        subject.createdOn
    )

    /**
     * The color is written as six uppercase hex digits with the alpha byte masked off, so
     * 0xFF3366CC becomes "#3366CC". createdOn is written as its ISO-8601 text.
     */
    fun toMap(): kotlin.collections.Map<String, Any?> {
        val result = mutableMapOf(
            "id" to id,
            "name" to name,
            "color" to "#%06X".format(0xFFFFFF and color)
        )
        // The key is left out entirely when createdOn is null.
        createdOn?.let {
            result["createdOn"] = it.toString()
        }
        return result.toMap()
    }

    companion object {
        fun fromMap(subjectId: String, data: kotlin.collections.Map<String, Any>): CollaborativeSubject {
            // This throws if "name" is missing or is not a String. CollaborativeTimetable.fromMap
            // catches the exception and skips that subject.
            val name = data["name"] as String
            // A six-digit string parses as fully opaque, so any alpha the color had before toMap
            // is not restored.
            val color = Color.parseColor(data["color"] as String)
            // A missing or unparseable createdOn becomes null instead of failing the whole
            // subject.
            val createdOn = (data["createdOn"] as? String)?.let {
                try {
                    LocalDateTime.parse(it)
                } catch (ex: Exception) {
                    null
                }
            }

            return CollaborativeSubject(
                id = subjectId,
                name = name,
                color = color,
                createdOn = createdOn
            )
        }
    }
}
