/*
 * Models a lesson and lets it be passed between Android components as a Parcel, while the
 * kotlinx.serialization annotations cover other formats, with a custom serializer for the
 * LocalDateTime. writeToParcel and LessonCreator.createFromParcel form a pair: the reader consumes
 * values in exactly the order the writer produced them, so any field that is added or moved must
 * be changed in both. CREATOR is the static entry point Android looks up to rebuild instances.
 */
package zalbevik.android.gradehelper.realm

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDateTime
import kotlinx.serialization.Serializable
import serializers.LocalDateTimeSerializer

@Serializable
open class Lesson(
    var id: String,
    var timetable: Timetable?,
    var subject: Subject?,
    val title: String?,
    val color: Int?,
    val room: String?,
    val note: String?,
    var occurrences: List<LessonOccurrence>? = null,
    var teachers: MutableList<Teacher>?,
    @Serializable(with = LocalDateTimeSerializer::class)
    val createdOn: LocalDateTime?
) : Parcelable {

    /**
     * Shallow copy: each property is passed as the same reference, so the copy shares the
     * timetable, the subject, the occurrences list and the mutable teachers list with the source,
     * and adding a teacher to one shows in the other.
     */
    constructor(lesson: Lesson) : this(
        lesson.id,
        lesson.timetable,
        lesson.subject,
        lesson.title,
        lesson.color,
        lesson.room,
        lesson.note,
        lesson.occurrences,
        lesson.teachers,
        lesson.createdOn
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of the writes here is the wire format that createFromParcel reads back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeParcelable(timetable, flags)
        out.writeParcelable(subject, flags)
        out.writeString(title)
        // Nullable values get a presence flag first: null writes just 0, while color 5 writes 1
        // and then 5, so the reader knows whether a second int follows.
        if (color == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(color)
        }
        out.writeString(room)
        out.writeString(note)
        // Lists are written as a flag, a size and then each element, so two occurrences give 1, 2,
        // occurrence, occurrence; an empty list writes 1, 0 and comes back empty, not null.
        if (occurrences == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            val occurrencesNotNull = occurrences!!
            out.writeInt(occurrencesNotNull.size)
            for (it in occurrencesNotNull)
                out.writeParcelable(it, flags)
        }
        if (teachers == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            val teachersNotNull = teachers!!
            out.writeInt(teachersNotNull.size)
            for (it in teachersNotNull)
                // Teachers are written without the class-name header that writeParcelable adds
                // above, so the reader must call Teacher.CREATOR directly instead of
                // readParcelable.
                it.writeToParcel(out, flags)
        }
        out.writeSerializable(createdOn)
    }

    companion object {
        class LessonCreator : Parcelable.Creator<Lesson> {
            override fun createFromParcel(parcel: Parcel): Lesson {
                // The !! relies on writeToParcel having written the non-null id.
                val id = parcel.readString()!!
                val timetable = parcel.readParcelable<Timetable>(Lesson::class.java.classLoader)
                val subject = parcel.readParcelable<Subject>(Lesson::class.java.classLoader)
                val title = parcel.readString()
                // The flag is read first, and the color int is consumed only when the flag is
                // non-zero.
                val color = if (parcel.readInt() == 0) null else parcel.readInt()
                val room = parcel.readString()
                val note = parcel.readString()
                val occurrences = if (parcel.readInt() == 0) null
                else {
                    val occurrenceSize = parcel.readInt()
                    val occurrenceList = ArrayList<LessonOccurrence>(occurrenceSize)
                    for (j in 0 until occurrenceSize)
                        // Each element was written non-null, so the !! fails only if the parcel's
                        // layout does not match writeToParcel.
                        occurrenceList.add(
                            parcel.readParcelable(
                                Lesson::class.java.classLoader
                            )!!
                        )
                    occurrenceList
                }
                val teachers = if (parcel.readInt() == 0) null
                else {
                    val teacherSize = parcel.readInt()
                    val teacherList = ArrayList<Teacher>(teacherSize)
                    for (j in 0 until teacherSize)
                        teacherList.add(Teacher.CREATOR.createFromParcel(parcel))
                    teacherList
                }
                // A null createdOn was written as a null Serializable and reads back as null,
                // hence the nullable cast.
                val createdOn = parcel.readSerializable() as LocalDateTime?

                return Lesson(
                    id,
                    timetable,
                    subject,
                    title,
                    color,
                    room,
                    note,
                    occurrences,
                    teachers,
                    createdOn
                )
            }

            override fun newArray(size: Int): Array<out Lesson?> {
                return arrayOfNulls(size)
            }

        }

        @JvmField
        val CREATOR: Parcelable.Creator<Lesson> = LessonCreator()
    }
}
