/*
 * Converts a LocalTime to and from one string value for kotlinx.serialization.
 */
package serializers

import java.time.LocalTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a LocalTime as its ISO-8601 text. */
object LocalTimeSerializer : KSerializer<LocalTime> {
    /**
     * The STRING kind tells formats such as JSON to write a plain string rather than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serializers.LocalTimeSerializer", PrimitiveKind.STRING)

    /**
     * toString drops zero seconds, so LocalTime.of(8, 0) is written as "08:00", and parse reads
     * that back.
     */
    override fun serialize(encoder: Encoder, value: LocalTime) = encoder.encodeString(value.toString())

    /**
     * Text that is not an ISO time makes LocalTime.parse throw out of decoding; nothing falls back
     * to a default.
     */
    override fun deserialize(decoder: Decoder): LocalTime = LocalTime.parse(decoder.decodeString())
}
