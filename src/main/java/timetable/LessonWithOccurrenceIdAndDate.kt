/*
 * Identifies one occurrence of a lesson on one calendar date and answers time questions about it.
 * Every start and end getter looks up the occurrence in lesson.occurrences by occurrenceId, and
 * the timetable's granularity decides whether periods or minutes are used. overlaps, formatStart,
 * formatEnd and formatRange all build on those getters. A missing occurrence therefore yields null
 * times, which overlaps treats as no overlap and formatStart and formatEnd treat as zero. A
 * hand-written KSerializer encodes the three constructor values as elements 0, 1 and 2, with the
 * companion's writeSelf doing the writing and deserialize checking that all three arrived.
 */
package timetable

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer

import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

import android.content.Context

import serializers.LocalDateSerializer

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Lesson
import zalbevik.android.gradehelper.realm.LessonOccurrence
import zalbevik.android.gradehelper.realm.Timetable

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

data class LessonWithOccurrenceIdAndDate(
    val lesson: Lesson,
    val occurrenceId: String,
    val date: LocalDate,
) {
    /**
     * The key combines the lesson id, the occurrence id and the ISO date string, so the same
     * occurrence on two dates gives two distinct keys.
     */
    fun getKey(): String = "[L:${lesson.id};O:${occurrenceId};D:${date}]"
    fun getLessonId(): String = lesson.id

    /**
     * Searches the list again on every call. Returns null when occurrences is null or no
     * occurrence has the id, and the first match when ids repeat.
     */
    private fun findOccurrence(): LessonOccurrence? =
        lesson.occurrences?.firstOrNull { it.id == occurrenceId }

    fun getEndPeriod(): Int? = findOccurrence()?.timeEndInPeriods
    fun getEndMinutes(): Long? = findOccurrence()?.timeEndInMinutes
    /**
     * Falls back to Granularity.getDefault() when the lesson has no timetable.
     */
    fun getTimetableType(): Timetable.Granularity =
        lesson.timetable?.timeFormat ?: Timetable.Granularity.getDefault()

    fun getStartPeriod(): Int? = findOccurrence()?.timeStartInPeriods
    fun getStartMinutes(): Long? = findOccurrence()?.timeStartInMinutes

    /**
     * Lessons on different dates or with different granularities never overlap, and a missing time
     * on either side returns false rather than throwing.
     */
    fun overlaps(lesson: LessonWithOccurrenceIdAndDate): Boolean {
        if (this.date != lesson.date || this.getTimetableType() != lesson.getTimetableType()) {
            return false
        }
        if (this.getTimetableType() == Timetable.Granularity.PERIOD) {
            val thisStart = this.getStartPeriod() ?: return false
            val thisEnd = this.getEndPeriod() ?: return false
            val lessonStart = lesson.getStartPeriod() ?: return false
            val lessonEnd = lesson.getEndPeriod() ?: return false
            // Period ends are inclusive, so one is added to make them exclusive. Periods 2–3 and
            // 3–4 give max(2,3)=3 < min(4,5)=4, an overlap, while 2–3 and 4–5 give 4 < 4, so there
            // is none.
            return max(thisStart, lessonStart) < min(thisEnd + 1, lessonEnd + 1)
        }
        val thisStart = this.getStartMinutes() ?: return false
        val thisEnd = this.getEndMinutes() ?: return false
        val lessonStart = lesson.getStartMinutes() ?: return false
        val lessonEnd = lesson.getEndMinutes() ?: return false
        // Minute ranges are half-open: 480–540 and 540–600 give 540 < 540, which is false, so
        // back-to-back lessons do not overlap.
        return max(thisStart, lessonStart) < min(thisEnd, lessonEnd)
    }

    fun formatStart(ctx: Context, locale: Locale = Locale.getDefault()): String {
        return when (this.getTimetableType()) {
            Timetable.Granularity.HOUR -> {
                // Minutes count from midnight of the lesson date, so 510 becomes 08:30 before the
                // localized short formatting. A missing start falls back to midnight.
                val dateTime = date.atTime(0, 0).plusMinutes(getStartMinutes() ?: 0)
                TIME_FORMATTER.withLocale(locale).format(dateTime)
            }

            Timetable.Granularity.PERIOD -> {
                // The period number is formatted with the given locale and inserted into the
                // string resource; a missing period shows as 0.
                ctx.getString(
                    R.string.intervention_start_period,
                    "%d".format(
                        locale,
                        getStartPeriod() ?: 0
                    )
                )
            }
        }
    }

    fun formatEnd(ctx: Context, locale: Locale = Locale.getDefault()): String {
        return when (this.getTimetableType()) {
            Timetable.Granularity.HOUR -> {
                // Uses the same conversion as formatStart but with the end minutes, so a missing
                // end also shows as midnight.
                val dateTime = date.atTime(0, 0).plusMinutes(getEndMinutes() ?: 0)
                TIME_FORMATTER.withLocale(locale).format(dateTime)
            }

            Timetable.Granularity.PERIOD -> {
                ctx.getString(
                    R.string.intervention_start_period,
                    "%d".format(
                        locale,
                        getEndPeriod() ?: 0
                    )
                )
            }
        }
    }

    /**
     * Hands all four time values and the granularity to LessonTimeFormatter, which chooses between
     * minutes and periods; useDash is passed through unchanged.
     */
    fun formatRange(
        ctx: Context,
        locale: Locale = Locale.getDefault(),
        useDash: Boolean = false,
    ): String = LessonTimeFormatter.formatTimeRange(
        ctx,
        getStartMinutes(),
        getEndMinutes(),
        getStartPeriod(),
        getEndPeriod(),
        getTimetableType(),
        locale,
        useDash
    )

    @OptIn(InternalSerializationApi::class)
    object Serializer : KSerializer<LessonWithOccurrenceIdAndDate> {
        // The element order here must match the indices used in deserialize and writeSelf: 0 is
        // lesson, 1 is occurrenceId and 2 is date.
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("zalbevik.android.gradehelper.presentation.timetable.LessonWithOccurrenceIdAndDate") {
                element("lesson", Lesson.serializer().descriptor)
                element("occurrenceId", String.serializer().descriptor)
                element("date", LocalDateSerializer.descriptor)
            }

        // Lists the element serializers in the same order as the descriptor.
        fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Lesson.serializer(),
            String.serializer(),
            LocalDateSerializer
        )

        override fun deserialize(decoder: Decoder): LessonWithOccurrenceIdAndDate {
            val descriptor = descriptor
            val input = decoder.beginStructure(descriptor)
            var lesson: Lesson? = null
            var occurrenceId: String? = null
            var date: LocalDate? = null
            // One bit per decoded element: lesson = 1, occurrenceId = 2, date = 4
            var seen = 0
            // The format permits sequential decoding only when elements arrive in declared order,
            // so all three are read by fixed index and every bit is set at once.
            if (input.decodeSequentially()) {
                lesson = input.decodeSerializableElement(
                    descriptor,
                    0,
                    Lesson.serializer(),
                    lesson,
                )
                occurrenceId = input.decodeStringElement(descriptor, 1)
                date = input.decodeSerializableElement(descriptor, 2, LocalDateSerializer, date)
                seen = 7
            } else {
                // Otherwise elements may arrive in any order or be absent, and each index sets its
                // own bit. A repeated index overwrites the earlier value, which is passed back as
                // the old value for lesson and date.
                loop@ while (true) {
                    when (val index = input.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> {
                            lesson = input.decodeSerializableElement(
                                descriptor,
                                0,
                                Lesson.serializer(),
                                lesson,
                            )
                            seen = seen or 1
                        }

                        1 -> {
                            occurrenceId = input.decodeStringElement(descriptor, 1)
                            seen = seen or 2
                        }

                        2 -> {
                            date = input.decodeSerializableElement(
                                descriptor,
                                2,
                                LocalDateSerializer,
                                date
                            )
                            seen = seen or 4
                        }

                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }
            // The structure is closed before the field check, so a missing field is reported only
            // after the decoder has consumed the whole object.
            input.endStructure(descriptor)
            // For example, seen = 5 means occurrenceId never arrived; throwMissingFieldException
            // uses the descriptor to report which elements are missing.
            if ((seen and 7) != 7) {
                throwMissingFieldException(seen, 7, descriptor)
            }
            // The non-null assertions hold because all three bits are set once the check passes,
            // and each bit is set only after its element was decoded.
            return LessonWithOccurrenceIdAndDate(lesson!!, occurrenceId!!, date!!)
        }

        override fun serialize(
            encoder: Encoder,
            value: LessonWithOccurrenceIdAndDate
        ): Unit = encoder.encodeStructure(descriptor) {
            // writeSelf lives on the companion, so it is brought into scope here. The
            // encodeStructure receiver is passed as the output, and encodeStructure ends the
            // structure afterwards.
            with(LessonWithOccurrenceIdAndDate) {
                writeSelf(value, this@encodeStructure, descriptor)
            }
        }
    }

    companion object {

        /**
         * Short localized time style. Each format call applies withLocale, which returns a new
         * formatter and leaves this shared one unchanged.
         */
        private val TIME_FORMATTER = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

        /**
         * Writes the lesson, the occurrence id and the date as elements 0, 1 and 2.
         */
        @JvmStatic
        fun writeSelf(
            self: LessonWithOccurrenceIdAndDate,
            output: CompositeEncoder,
            serialDesc: SerialDescriptor
        ) {
            output.encodeSerializableElement(
                serialDesc,
                0,
                Lesson.serializer(),
                self.lesson
            )
            output.encodeStringElement(serialDesc, 1, self.occurrenceId)
            output.encodeSerializableElement(serialDesc, 2, LocalDateSerializer, self.date)
        }


        fun serializer(): KSerializer<LessonWithOccurrenceIdAndDate> = Serializer
    }
}
