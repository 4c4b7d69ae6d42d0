/*
 * Pairs an optional lesson with an optional date.
 */
package app.billing

import zalbevik.android.gradehelper.realm.Lesson
import java.time.LocalDate

data class LessonWithDate(
    val lesson: Lesson?,
    val date: LocalDate?
)
