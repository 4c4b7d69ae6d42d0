/*
 * Stores one lesson occurrence in Realm and converts it to and from the domain LessonOccurrence.
 * The secondary constructor copies the model's values into private storage fields, and
 * toLessonOccurrence passes them back to the model in the same order. The date is kept as text
 * through setDate and getDate. copy rebuilds a record from its own model form and then reattaches
 * the same RealmLesson object, because the model carries only the lesson's id.
 */
package app.data.realm

import android.util.Log
import app.data.DateTimes
import app.data.toRealmList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zalbevik.android.gradehelper.realm.LessonOccurrence
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import java.time.LocalDate

open class LessonOccurrenceRecord() : RealmObject() {
    @PrimaryKey @RealmField("_id")
    var id: String = ""
    private var plannerId: String = ""
        set(value) {
            field = value
        }
    var lesson: RealmLesson? = null
    /**
     * An unset or unparsable date reads back as LocalDate.MIN, because getDate falls back to it
     * whenever DateTimes.parseDate returns null.
     */
    private var dateText: String = LocalDate.MIN.toString()
    private var startPeriod: Int = -1
    private var endPeriod: Int = -1

    private var timetableId: Long? = null
    private var originalId: Long? = null
    private var roomId: Int? = null
    private var groupId: Int? = null
    private var active: Boolean = true

    private var pattern: RecurringPatternRealm? = null
    private var exceptions: RealmList<RealmLessonInstance>? = null

    constructor(
        occurrence: LessonOccurrence,
        plannerId: String?,
    ) : this() {
        // A null planner id is stored as an empty string, so the field is never null.
        this.plannerId = plannerId ?: ""
        id = occurrence.id
        setDate(occurrence.date)
        startPeriod = occurrence.indexOfWeek
        endPeriod = occurrence.indexOfDay
        timetableId = occurrence.timeStartInMinutes
        originalId = occurrence.timeEndInMinutes
        roomId = occurrence.timeStartInPeriods
        groupId = occurrence.timeEndInPeriods
        active = occurrence.isRecurring
        pattern = occurrence.recurringPattern?.let { RecurringPatternRealm(it) }
        // Map keys are dropped here. toLessonOccurrence rebuilds each key from the exception's own
        // localDate string, so keys come back in that form.
        exceptions = occurrence.instanceExceptions
            ?.map { (_, exception) ->
                RealmLessonInstance(exception)
            }
            ?.toRealmList()
    }

    /**
     * The plannerId and id carry over unchanged. Callers such as PlannerRecord.duplicate assign a
     * new id after copying.
     */
    fun copy(): LessonOccurrenceRecord = LessonOccurrenceRecord(toLessonOccurrence(), plannerId).apply {
        lesson = this@LessonOccurrenceRecord.lesson
    }

    fun setDate(value: LocalDate) {
        dateText = value.toString()
    }

    fun getDate(): LocalDate = DateTimes.parseDate(dateText) ?: LocalDate.MIN

    fun toLessonOccurrence(): LessonOccurrence {
        // If reading the id or date throws, the failure goes to Crashlytics and Logcat, and the
        // conversion continues with "" or LocalDate.MIN instead of failing.
        val occurrenceId = try {
            id
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Log.e("lesson_occurrence", "Could not get 'id' for RealmObject", exception)
            ""
        }
        val occurrenceDate = try {
            getDate()
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Log.e("lesson_occurrence", "Could not get 'date' for RealmObject", exception)
            LocalDate.MIN
        }
        return LessonOccurrence(
            occurrenceId,
            lesson?.id,
            occurrenceDate,
            startPeriod,
            endPeriod,
            timetableId,
            originalId,
            roomId,
            groupId,
            active,
            pattern?.toRecurringPattern(),
            exceptions?.associate { exception ->
                exception.localDate.toString() to exception.toException()
            },
        )
    }

    companion object
}
