/*
 * Holds one typed value for an event, compared and hashed by both type and value.
 */
package zalbevik.android.gradehelper.realm

import kotlinx.serialization.Serializable

@Serializable
open class EventField(
    val type: Type,
    val value: String
) {
    enum class Type(val label: String) {
        IMAGE("picture"), URL("URL"), PDF("PDF");

        companion object {
            private val byLabel: Map<String, Type> = values().associateBy { it.label }
            /**
             * Exact, case-sensitive label lookup: "url" or any unknown label yields null.
             */
            fun fromLabel(value: String) = byLabel[value]
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventField) return false
        if (type != other.type) return false
        if (value != other.value) return false
        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal fields hash alike.
     */
    override fun hashCode(): Int = type.hashCode() * 31 + value.hashCode()
}
