/*
 * Target value for a term, used as the map value in Subject.targets, with both fields nullable and
 * defaulting to null. It is parcelled with a 1/0 presence flag before each field. It is serialized
 * through a custom serializer that treats both elements as optional. Because missing elements fall
 * back to null, deserialize does no missing-field check, and writeSelf can leave null fields out.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@Serializable(with = SubjectTarget.Serializer::class)
data class SubjectTarget(
    val term: Term? = null,
    val value: Double? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubjectTarget> {
            // Delegates to the private constructor, which reads the flags in the same order
            // writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel) =
                SubjectTarget(parcel)

            override fun newArray(size: Int) = arrayOfNulls<SubjectTarget?>(size)
        }
    }

    /**
     * A flag of 0 yields null without reading further. Otherwise the term's parcel data or a
     * double follows.
     */
    private constructor(source: Parcel) : this(
        term = if (source.readInt() == 0) null else Term.CREATOR.createFromParcel(source),
        value = if (source.readInt() == 0) null else source.readDouble()
    )

    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object Serializer : GeneratedSerializer<SubjectTarget> {
        override val descriptor: SerialDescriptor

        override fun serialize(encoder: Encoder, value: SubjectTarget) {
            val output = encoder.beginStructure(descriptor)
            writeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }

        // The locals start at null, the same as the constructor defaults, so an element absent
        // from the input stays null.
        override fun deserialize(decoder: Decoder): SubjectTarget {
            val descriptor = this.descriptor
            val input = decoder.beginStructure(descriptor)
            var term: Term? = null
            var value: Double? = null

            // In sequential mode both elements are read in index order.
            if (input.decodeSequentially()) {
                term = input.decodeNullableSerializableElement(descriptor, 0, Term.serializer(), null)
                value = input.decodeNullableSerializableElement(descriptor, 1, Double.serializer(), null)
            } else {
                var index = 0
                while (index != -1) {
                    // Returns -1 once the structure ends, and any index above 1 is rejected.
                    index = input.decodeElementIndex(descriptor)
                    when (index) {
                        -1 -> run {}
                        0 -> {
                            term = input.decodeNullableSerializableElement(descriptor, 0, Term.serializer(), term)
                        }
                        1 -> {
                            value = input.decodeNullableSerializableElement(descriptor, 1, Double.serializer(), value)
                        }
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }

            input.endStructure(descriptor)

            return SubjectTarget(
                term,
                value
            )
        }

        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                Term.serializer().nullable,
                Double.serializer().nullable
            )
        }

        // isOptional = true tells formats these elements may be absent, which matches writeSelf
        // skipping null values.
        init {
            val children = childSerializers()
            val serialDesc = buildClassSerialDescriptor("zalbevik.android.gradehelper.realm.SubjectTarget") {
                element("term", children[0].descriptor, isOptional = true)
                element("value", children[1].descriptor, isOptional = true)
            }
            descriptor = serialDesc
        }

        private fun writeSelf(
            self: SubjectTarget,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            // Writes the element if the format asks for defaults or the value is not the null
            // default; otherwise null fields are omitted. For example, SubjectTarget(value = 4.5)
            // under a format that skips defaults writes only value.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.term != null) {
                output.encodeNullableSerializableElement(serialDesc, 0, Term.serializer(), self.term)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.value != null) {
                output.encodeNullableSerializableElement(serialDesc, 1, Double.serializer(), self.value)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The layout matches the private constructor: a flag and the term, then a flag and the double.
     * Because term and value are val, the null checks smart-cast them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (term != null) {
            writeInt(1)
            term.writeToParcel(this, flags)
        } else writeInt(0)

        if (value != null) {
            writeInt(1)
            writeDouble(value)
        } else writeInt(0)
    }
}
