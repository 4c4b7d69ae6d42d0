/*
 * Subject model that moves between Android components as a Parcelable and through
 * kotlinx.serialization via a custom GeneratedSerializer. Both paths handle the same ten fields in
 * a fixed order: id, planner, terms, teachers, targets, name, color, room, note, createdOn. The
 * Parcel constructor must read exactly what writeToParcel writes, and each nullable nested object
 * or collection is preceded by an int flag (1 present, 0 null). For serialization, the element
 * indices 0 to 9 must agree across the descriptor, writeSelf and deserialize, and deserialize
 * rejects input that lacks any of the ten elements.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import serializers.LocalDateTimeSerializer

/**
 * The reference fields are var, while name, color, room, note and createdOn are val. The copy
 * constructor below gives a new instance with fresh collection copies.
 */
@Serializable(with = Subject.Serializer::class)
open class Subject(
    var id: String,
    var planner: Planner?,

    var terms: List<Term>?,
    var teachers: List<Teacher>?,
    var targets: Map<Long, SubjectTarget>?,

    val name: String,
    val color: Int,
    val room: String?,
    val note: String?,
    val createdOn: LocalDateTime?
) :
    Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Subject> {
            // Rebuilds a Subject through the private Parcel constructor, which reads fields in the
            // order writeToParcel wrote them.
            override fun createFromParcel(source: Parcel) = Subject(source)
            override fun newArray(size: Int): Array<Subject?> {
                // Unfilled slots stay null, which matches the Array<Subject?> return type.
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in the exact order of writeToParcel, so a mismatch in order or in a flag would shift
     * every later read. The !! on id and name throws if the parcel carries a null string there.
     */
    private constructor(source: Parcel) : this(
        id = source.readString()!!,
        planner = if (source.readInt() == 0) null else Planner.CREATOR.createFromParcel(source),
        terms = if (source.readInt() == 0) null else ArrayList<Term>().apply {
            // The size is written after the flag, so an empty list comes back as an empty list and
            // not as null: flag 1, size 0.
            val size = source.readInt()
            for (i in 0 until size) {
                add(Term.CREATOR.createFromParcel(source))
            }
        },
        teachers = if (source.readInt() == 0) null else ArrayList<Teacher>().apply {
            val size = source.readInt()
            for (i in 0 until size) {
                add(Teacher.CREATOR.createFromParcel(source))
            }
        },
        targets = if (source.readInt() == 0) null else LinkedHashMap<Long, SubjectTarget>().apply {
            val size = source.readInt()
            for (i in 0 until size) {
                // Each map entry is a long key followed by the target's own parcel data.
                // LinkedHashMap keeps the entries in the order they were written.
                put(source.readLong(), SubjectTarget.CREATOR.createFromParcel(source))
            }
        },
        name = source.readString()!!,
        color = source.readInt(),
        room = source.readString(),
        note = source.readString(),
        createdOn = source.readSerializable() as LocalDateTime?
    )

    /**
     * Custom serializer for Subject on GeneratedSerializer. The descriptor property has no
     * initializer and gets its value in the init block below, built from childSerializers.
     */
    @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
    object Serializer : GeneratedSerializer<Subject> {
        override val descriptor: SerialDescriptor

        // Element serializers by index; null where the element's serializer is used directly
        private val SERIALIZERS =
            arrayOf<KSerializer<out Any?>?>(
                null,
                null,
                ListSerializer(Term.serializer()),
                ListSerializer(Teacher.serializer()),
                MapSerializer(Long.serializer(), SubjectTarget.Serializer),
                null,
                null,
                null,
                null,
                null
            )

        // writeSelf emits all ten elements, nulls included, which is what the missing-field check
        // in deserialize expects.
        override fun serialize(encoder: Encoder, value: Subject) {
            val output = encoder.beginStructure(descriptor)
            writeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }

        // Fills ten locals, then uses bitMask to check that every element was read before it
        // builds the Subject.
        override fun deserialize(decoder: Decoder): Subject {
            val serializers = SERIALIZERS

            val descriptor = this.descriptor
            val input = decoder.beginStructure(descriptor)
            var id: String? = null
            var planner: Planner? = null
            var terms: List<Term>? = null
            var teachers: List<Teacher>? = null
            var targets: Map<Long, SubjectTarget>? = null
            var name: String? = null
            var color = 0
            var room: String? = null
            var note: String? = null
            var createdOn: LocalDateTime? = null
            // Bit i is set once element i has been read
            var bitMask = 0

            // Sequential mode applies when the format reports that elements come in declaration
            // order. All ten are read by index without any index lookup, so the mask is set to
            // full directly.
            if (input.decodeSequentially()) {
                id = input.decodeStringElement(descriptor, 0)
                planner = input.decodeNullableSerializableElement(descriptor, 1, Planner.serializer(), null)
                terms = input.decodeNullableSerializableElement(descriptor, 2, serializers[2] as KSerializer<List<Term>>, null)
                teachers = input.decodeNullableSerializableElement(descriptor, 3, serializers[3] as KSerializer<List<Teacher>>, null)
                targets = input.decodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<Map<Long, SubjectTarget>>, null)
                name = input.decodeStringElement(descriptor, 5)
                color = input.decodeIntElement(descriptor, 6)
                room = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), null)
                note = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(), null)
                createdOn = input.decodeNullableSerializableElement(descriptor, 9, LocalDateTimeSerializer, null)
                // 1023 is 2^10 - 1, one bit for each of the ten elements.
                bitMask = 1023
            } else {
                var index = 0
                // decodeElementIndex returns -1 once the structure is finished, which ends the
                // loop. Elements may arrive in any order here.
                while (index != -1) {
                    index = input.decodeElementIndex(descriptor)
                    when (index) {
                        -1 -> run {}
                        0 -> {
                            id = input.decodeStringElement(descriptor, 0)
                            bitMask = bitMask or 1
                        }
                        1 -> {
                            // The value read so far is passed as the previous value, so a repeated
                            // element is decoded with the earlier one in hand.
                            planner = input.decodeNullableSerializableElement(descriptor, 1, Planner.serializer(), planner)
                            bitMask = bitMask or 2
                        }
                        2 -> {
                            terms = input.decodeNullableSerializableElement(descriptor, 2, serializers[2] as KSerializer<List<Term>>,
                                terms
                            )
                            bitMask = bitMask or 4
                        }
                        3 -> {
                            teachers =
                                input.decodeNullableSerializableElement(descriptor, 3, serializers[3] as KSerializer<List<Teacher>>,
                                    teachers
                                )
                            bitMask = bitMask or 8
                        }
                        4 -> {
                            targets =
                                input.decodeNullableSerializableElement(descriptor, 4, serializers[4] as KSerializer<Map<Long, SubjectTarget>>,
                                    targets
                                )
                            bitMask = bitMask or 16
                        }
                        5 -> {
                            name = input.decodeStringElement(descriptor, 5)
                            bitMask = bitMask or 32
                        }
                        6 -> {
                            color = input.decodeIntElement(descriptor, 6)
                            bitMask = bitMask or 64
                        }
                        7 -> {
                            room = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), room)
                            bitMask = bitMask or 128
                        }
                        8 -> {
                            note = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(), note)
                            bitMask = bitMask or 256
                        }
                        9 -> {
                            createdOn = input.decodeNullableSerializableElement(descriptor, 9, LocalDateTimeSerializer, createdOn)
                            bitMask = bitMask or 512
                        }
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }

            input.endStructure(descriptor)

            // A clear bit means that element never appeared. For example, input with no name sets
            // every bit except 32, giving 991, and throwMissingFieldException reports the missing
            // names from the descriptor.
            if (bitMask != 1023) {
                throwMissingFieldException(bitMask, 1023, descriptor)
            }

            // The mask check above ensures id and name were assigned, and decodeStringElement
            // returns a non-null String, so the !! only unwraps.
            return Subject(
                id!!,
                planner,
                terms,
                teachers,
                targets,
                name!!,
                color,
                room,
                note,
                createdOn
            )
        }

        // Entry order must match the element indices. Entries 1 to 4 and 7 to 9 are nullable,
        // which matches the nullable encode and decode calls, while id, name and color are not.
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(
                String.serializer(),
                Planner.serializer().nullable,
                ListSerializer(Term.serializer()).nullable,
                ListSerializer(Teacher.serializer()).nullable,
                MapSerializer(Long.serializer(), SubjectTarget.Serializer).nullable,
                String.serializer(),
                Int.serializer(),
                String.serializer().nullable,
                String.serializer().nullable,
                LocalDateTimeSerializer.nullable,
            )
        }

        // Every element is marked non-optional, so absent input fields are not filled with
        // defaults and instead trigger the missing-field exception in deserialize.
        init {
            val children = childSerializers()
            val serialDesc = buildClassSerialDescriptor("zalbevik.android.gradehelper.realm.Subject") {
                element("id", children[0].descriptor, isOptional = false)
                element("planner", children[1].descriptor, isOptional = false)
                element("terms", children[2].descriptor, isOptional = false)
                element("teachers", children[3].descriptor, isOptional = false)
                element("targets", children[4].descriptor, isOptional = false)
                element("name", children[5].descriptor, isOptional = false)
                element("color", children[6].descriptor, isOptional = false)
                element("room", children[7].descriptor, isOptional = false)
                element("note", children[8].descriptor, isOptional = false)
                element("createdOn", children[9].descriptor, isOptional = false)
            }
            descriptor = serialDesc
        }

        // Indices here must match the descriptor. Each nullable element goes through the nullable
        // path and is written even when null.
        private fun writeSelf(
            self: Subject,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            output.encodeStringElement(serialDesc, 0, self.id)
            output.encodeNullableSerializableElement(serialDesc, 1, Planner.serializer(), self.planner)
            output.encodeNullableSerializableElement(
                serialDesc,
                2,
                ListSerializer(Term.serializer()),
                self.terms
            )
            output.encodeNullableSerializableElement(
                serialDesc,
                3,
                ListSerializer(Teacher.serializer()),
                self.teachers
            )
            output.encodeNullableSerializableElement(
                serialDesc,
                4,
                MapSerializer(Long.serializer(), SubjectTarget.Serializer),
                self.targets
            )

            output.encodeStringElement(serialDesc, 5, self.name)
            output.encodeIntElement(serialDesc, 6, self.color)

            output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), self.room)
            output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), self.note)
            output.encodeNullableSerializableElement(serialDesc, 9, LocalDateTimeSerializer, self.createdOn)
        }
    }

    /**
     * toList and toMap make new collections, so adding to or removing from the copy's lists or map
     * leaves the source unchanged. The planner and the collection elements stay the same
     * references.
     */
    constructor(subject: Subject) : this(
        subject.id,
        subject.planner,
        subject.terms?.toList(),
        subject.teachers?.toList(),
        subject.targets?.toMap(),
        subject.name,
        subject.color,
        subject.room,
        subject.note,
        subject.createdOn
    )

    override fun describeContents() = 0

    /**
     * The layout mirrors the Parcel constructor: id first, then a 1/0 presence int for planner,
     * terms, teachers and targets, with each collection followed by its size and items, then name,
     * color, room, note and createdOn.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)

        if (planner != null) {
            writeInt(1)
            // The !! is needed because planner is a mutable var, so the null check above does not
            // smart-cast it.
            planner!!.writeToParcel(this, flags)
        } else writeInt(0)

        if (terms != null) {
            writeInt(1)
            writeInt(terms!!.size)
            terms!!.forEach { it.writeToParcel(this, flags) }
        } else writeInt(0)

        if (teachers != null) {
            writeInt(1)
            writeInt(teachers!!.size)
            teachers!!.forEach { it.writeToParcel(this, flags) }
        } else writeInt(0)

        if (targets != null) {
            writeInt(1)
            writeInt(targets!!.size)
            targets!!.forEach {
                writeLong(it.key)
                it.value.writeToParcel(this, flags)
            }
        } else writeInt(0)

        writeString(name)
        writeInt(color)
        writeString(room)
        writeString(note)
        // LocalDateTime implements java.io.Serializable, so createdOn goes through Java
        // serialization and is read back with readSerializable and a cast.
        writeSerializable(createdOn)
    }
}
