/*
 * Converts a LocalDate to and from one string value for kotlinx.serialization.
 */
package serializers

import java.time.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes a LocalDate as its ISO-8601 text. */
object LocalDateSerializer : KSerializer<LocalDate> {
    /**
     * The STRING kind tells formats such as JSON to write a plain string rather than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("serializers.LocalDateSerializer", PrimitiveKind.STRING)

    /**
     * toString gives the zero-padded year-month-day form, which the parse below reads back to an
     * equal date.
     */
    override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(value.toString())

    /**
     * Text that is not an ISO date makes LocalDate.parse throw, and the exception leaves decoding;
     * there is no default.
     */
    override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())
}
