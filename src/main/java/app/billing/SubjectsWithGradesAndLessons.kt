/*
 * Holds one overview emission: subjects, grades, and each subject's next lesson keyed by subject
 * id.
 */
package app.billing

import app.data.Grade
import zalbevik.android.gradehelper.realm.Subject
import timetable.LessonWithOccurrenceIdAndDate

data class SubjectsWithGradesAndLessons(
    val subjects: List<Subject>,
    val grades: List<Grade>,
    val lessonsBySubjectId: Map<String, LessonWithOccurrenceIdAndDate>
)
