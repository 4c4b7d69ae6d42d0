/*
 * A serializable reminder moment for an event, with date and time kept separate; either may be
 * null, and each is encoded by its own custom java.time serializer.
 */
package zalbevik.android.gradehelper.realm

import serializers.LocalDateSerializer
import serializers.LocalTimeSerializer
import kotlinx.serialization.Serializable
import java.time.LocalDate
import java.time.LocalTime

@Serializable
data class EventRemindAt(
    @Serializable(with = LocalDateSerializer::class)
    val date: LocalDate?,
    @Serializable(with = LocalTimeSerializer::class)
    val time: LocalTime?
)
