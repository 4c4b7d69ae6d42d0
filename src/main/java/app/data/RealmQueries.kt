/*
 * Provides Realm extension functions that wrap the receiver and an optional partition key into the
 * matching DAO or data source, plus converters to RealmResultsWrapper and RealmList.
 */
package app.data

import app.attendance.AttendanceDao
import app.attendance.ExamDao
import app.attendance.GradeDao
import app.attendance.HolidayDataSource
import app.attendance.HomeworkDao
import app.attendance.LessonDao
import app.attendance.LessonOccurrenceDao
import app.attendance.PlannerDao
import app.attendance.ReminderDao
import app.attendance.TermDao
import app.attendance.SubjectDao
import app.attendance.TeacherDao
import app.attendance.TimetableDao
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmResults

/**
 * Each factory builds a new object on every call. The partition key defaults to null and is passed
 * to the constructor as given.
 */
fun Realm.reminderQuery(
    partitionKey: String? = null,
): ReminderDao = ReminderDao(this, partitionKey)

/**
 * Only constructs a RealmResultsWrapper around the receiver; the results are not read here.
 */
fun <T> RealmResults<T>.toRealmResults(): RealmResultsWrapper<T> = RealmResultsWrapper(this)

fun Realm.attendanceQuery(
    partitionKey: String? = null,
): AttendanceDao = AttendanceDao(this, partitionKey)

fun Realm.subjectQuery(
    partitionKey: String? = null,
): SubjectDao = SubjectDao(this, partitionKey)

fun Realm.teacherQuery(
    partitionKey: String? = null,
): TeacherDao = TeacherDao(this, partitionKey)

fun Realm.examQuery(
    partitionKey: String? = null,
): ExamDao = ExamDao(this, partitionKey)

fun Realm.gradeQuery(
    partitionKey: String? = null,
): GradeDao = GradeDao(this, partitionKey)

/**
 * Unlike its neighbours, this returns a HolidayDataSource, built the same way from the realm and
 * the key.
 */
fun Realm.holidayQuery(
    partitionKey: String? = null,
): HolidayDataSource = HolidayDataSource(this, partitionKey)

fun Realm.homeworkQuery(
    partitionKey: String? = null,
): HomeworkDao = HomeworkDao(this, partitionKey)

fun Realm.timetableQuery(
    partitionKey: String? = null,
): TimetableDao = TimetableDao(this, partitionKey)

/**
 * Copies the elements into a new RealmList in the same order. An empty list gives an empty RealmList, and
 * the source list is left unchanged.
 */
fun <T : RealmModel> List<T>.toRealmList(): RealmList<T> {
    // The no-argument constructor gives an unmanaged list, which can be filled outside a
    // transaction.
    val list = RealmList<T>()
    list.addAll(this)
    return list
}

fun Realm.lessonQuery(
    partitionKey: String? = null,
): LessonDao = LessonDao(this, partitionKey)

fun Realm.lessonOccurrenceQuery(
    partitionKey: String? = null,
): LessonOccurrenceDao = LessonOccurrenceDao(this, partitionKey)

fun Realm.termQuery(
    partitionKey: String? = null,
): TermDao = TermDao(this, partitionKey)

fun Realm.plannerQuery(
    partitionKey: String? = null,
): PlannerDao = PlannerDao(this, partitionKey)
