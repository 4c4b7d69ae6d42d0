/*
 * Maps a Lesson to a user-owned Realm object keyed by a string id, linking it to timetable,
 * subject and teacher records converted with the same user id. Occurrence records are not held on
 * the lesson. They are reached through the inverse homeworks relation and mapped back in toLesson.
 * deleteLesson removes those occurrences and then the lesson, and copy rebuilds an unmanaged
 * lesson from the model.
 */
package app.data.realm

import android.util.Log
import app.data.DateTimes.format
import app.data.DateTimes.parseDateTime
import app.data.toRealmList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import zalbevik.android.gradehelper.realm.Lesson
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import java.time.LocalDateTime

open class RealmLesson(
        @PrimaryKey @RealmField("_id") var id: String = "",
        var userId: String = "",
        var timetable: RealmTimetable? = null,
        var originalLesson: RealmLesson? = null,
        var subject: SubjectRealm? = null,
        var room: String? = null,
        var period: Int? = null,
        var note: String? = null,
        var color: String? = null,
        var timestamp: String? = null,
        var teachers: RealmList<RealmTeacher>? = null,
) : RealmObject() {

    constructor(lesson: Lesson, forUserId: String?) : this() {
        this.userId = forUserId ?: ""
        this.id = lesson.id
        this.room = lesson.title
        this.period = lesson.color
        this.note = lesson.room
        this.color = lesson.note
        // The creation time is kept as a formatted string and read back by parseTimestamp.
        this.timestamp = lesson.createdOn.format()
        this.timetable = lesson.timetable?.let { RealmTimetable(it, forUserId) }
        this.subject = lesson.subject?.let { SubjectRealm(it, forUserId) }
        // A null teacher list stays null. Otherwise each teacher is converted with the same user
        // id and collected into a RealmList.
        this.teachers = lesson.teachers?.let { teachers -> teachers.map { RealmTeacher(it, forUserId) }.toRealmList() }
    }

    fun copy() = RealmLesson(
            this.toLesson(),
            this.userId,
    )

    /* Deletes the occurrence records of this lesson and the lesson itself; must run inside an open write transaction */
    fun deleteLesson() {
        // The occurrence query runs first because, once deleteFromRealm has run, the object is
        // invalid and reading id would throw. The query filters on "_id", the stored name that
        // RealmField gives the linked lesson's key.
        realm.where(LessonOccurrenceRecord::class.java).equalTo("lesson._id", id).findAll().deleteAllFromRealm()
        deleteFromRealm()
    }

    fun toLesson(): Lesson {
        // Reading a field of a managed Realm object can throw, for example after it has been
        // deleted or its Realm closed. In that case the error is reported to Crashlytics and
        // logged, and the lesson is built with an empty id. The local val shadows the property.
        val id = try {
            id
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("lesson", "Could not get 'id' for RealmObject", e)
            ""
        }
        return Lesson(
                id,
                timetable?.toTimetable(),
                subject?.toSubject(),
                room,
                period,
                note,
                color,
            homeworks?.map { it.toLessonOccurrence() },
            teachers?.map { it.toTeacher() }?.toMutableList(),
            parseTimestamp(),
        )
    }

    // Occurrence records whose "lesson" field points back to this lesson
    @LinkingObjects("lesson")
    val homeworks: RealmResults<LessonOccurrenceRecord>? = null

    fun parseTimestamp(): LocalDateTime? {
        return timestamp.parseDateTime()
    }

    companion object {
        const val VERSION = 8
    }
}
