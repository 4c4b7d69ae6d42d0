/*
 * Holds one grade record with its numeric value, weight and optional kind, plus an enum that maps
 * stored integer codes to kinds and label resources.
 */
package app.data

import androidx.annotation.StringRes
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.realm.Term
import java.time.LocalDate
import java.time.LocalDateTime

data class Grade(
    var id: String,

    var planner: Planner?,

    val subject: Subject?,

    val term: Term?,

    val value: Double,

    val weight: Double,

    val category: GradeKind?,

    val note: String?,

    val date: LocalDate,

    val createdOn: LocalDateTime?,
) {
    enum class GradeKind(
        val code: Int,
    ) {
        WRITTEN(1),
        ORAL(2),
        PRACTICAL(3);

        @get:StringRes
        val labelRes: Int
            get() = when (this) {
                WRITTEN -> R.string.data_written
                ORAL -> R.string.data_oral
                PRACTICAL -> R.string.data_practical
            }

        companion object {
            private val byCode = entries.associateBy { it.code }

            /**
             * Looks the code up in a map built once from entries: fromCode(3) gives PRACTICAL, and
             * an unknown code gives null.
             */
            fun fromCode(code: Int): GradeKind? = byCode[code]
        }
    }
}
