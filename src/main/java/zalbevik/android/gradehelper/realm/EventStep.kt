/*
 * A titled event step with an optional completion timestamp, serialized through a custom
 * LocalDateTime serializer.
 */
package zalbevik.android.gradehelper.realm

import serializers.LocalDateTimeSerializer
import kotlinx.serialization.Serializable
import java.time.LocalDateTime

@Serializable
data class EventStep(
    val title: String,
    @Serializable(with = LocalDateTimeSerializer::class)
    val completedOn: LocalDateTime?
)
