/*
 * Builds a multi-choice dialog listing teachers by full name. Teachers from selectedTeachers that
 * match a list entry by id start out checked. The chosen Teacher objects are handed to the
 * callback. The negative button instead starts CommitActivity with entity type 7.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import com.afollestad.materialdialogs.*
import com.afollestad.materialdialogs.list.*
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Teacher

object TeacherPickerDialogs {

    fun createTeacherDialog(
            context: Context,
            teachers: List<Teacher>,
            selectedTeachers: List<Teacher>?,
            behavior: DialogBehavior,
            callback: (List<Teacher>) -> Unit
    ): MaterialDialog {
        // The dialog's selection indexes refer to this copy, so they are resolved against the same
        // order that produced the labels.
        val teacherList = ArrayList(teachers)
        val toSelect = ArrayList<Int>()

        // Matching is by id, not by object identity. A teacher not in the list gives -1 and is
        // dropped, so with teachers [A, B, C] and selected [C, X] the initial selection is [2].
        selectedTeachers?.let { selected ->
            toSelect.addAll(selected.map { teacherList.indexOfFirst { teacher -> teacher.id == it.id } }.filter { it != -1 })
        }

        return MaterialDialog(context, behavior).apply {
            title(R.string.title_choose_teacher)
            positiveButton(R.string.dialog_positive)
            negativeButton(R.string.negative_button_create_teacher) {
                val commitActivity = Intent(context, CommitActivity::class.java)
                commitActivity.putExtra("entity_type", 7)
                context.startActivity(commitActivity)
            }

            listItemsMultiChoice(items = teacherList.map(Teacher::fullName),
                initialSelection = toSelect.toIntArray(),
                allowEmptySelection = true) { _, indexes, _ ->
                val teachersSelected = ArrayList<Teacher>(indexes.size)
                indexes.forEach { index -> teachersSelected.add(teacherList[index]) }
                callback(teachersSelected)
            }

            cornerRadius(res = R.dimen.radius_dialog)
        }
    }
}
