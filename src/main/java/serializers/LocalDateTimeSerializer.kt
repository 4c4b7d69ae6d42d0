/*
 * Converts a LocalDateTime to and from one string value for kotlinx.serialization.
 */
package serializers

import java.time.LocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a LocalDateTime as its ISO-8601 text. */
object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    /**
     * The STRING kind tells formats such as JSON to write a plain string rather than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serializers.LocalDateTimeSerializer", PrimitiveKind.STRING)

    /**
     * toString leaves out seconds when they and the nanoseconds are zero, so half past ten is
     * written as T10:30.
     */
    override fun serialize(encoder: Encoder, value: LocalDateTime) = encoder.encodeString(value.toString())

    /**
     * parse accepts text with or without seconds; any other text throws out of decoding, with no
     * default.
     */
    override fun deserialize(decoder: Decoder): LocalDateTime = LocalDateTime.parse(decoder.decodeString())
}
