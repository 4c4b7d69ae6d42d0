/*
 * Holds one attendance record and a status enum whose integer codes map to label string resources.
 */
package app.data

import android.util.SparseArray
import androidx.annotation.StringRes
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import java.time.LocalDateTime

data class Attendance(
    var id: String,

    var planner: Planner?,

    val category: AttendanceStatus,

    val datetime: LocalDateTime,

    val excuse: Boolean,

    val remarks: String?,
) {
    enum class AttendanceStatus(
        val code: Int,
        @StringRes val labelRes: Int
    ) {
        ABSENT(1, R.string.attendance_absent),
        TARDY(2, R.string.attendance_tardy),
        LEFT_EARLY(3, R.string.attendance_left_early);

        companion object {
            private val byCode = SparseArray<AttendanceStatus>()

            init {
                // Filled once when the companion loads. Codes must differ, since a repeated code
                // would overwrite the earlier entry.
                for (col in entries) byCode.put(col.code, col)
            }

            /**
             * Looks the code up in the SparseArray: fromCode(2) gives TARDY, while an unmapped
             * code such as 0 gives null.
             */
            fun fromCode(code: Int): AttendanceStatus? = byCode.get(code)
        }
    }
}
