package app.dialog.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import app.dialog.SheetDialog
import zalbevik.android.gradehelper.realm.Subject

/**
 * INTERIM (replaced by the first commit's file in src/pending/java/app/dialog/options when that compiles): the
 * subject picker the homework and exam editors open; one row per subject of the selected planner, and a pick
 * posts "action_subject_selected" with "subject_id" on the activity's fragment manager, as the real sheet does.
 */
class SubjectPickerBottomSheetDialogFragment : SheetDialog() {
    private var subjects: List<Subject> = emptyList()

    fun updateSubjects(state: List<Subject>) {
        subjects = state.toList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            subjects.forEach { subject ->
                addView(TextView(context).apply {
                    text = subject.name
                    setPadding(48, 32, 48, 32)
                    setOnClickListener {
                        dismiss()
                        activity?.supportFragmentManager?.setFragmentResult(
                            "action_subject_selected", bundleOf("subject_id" to subject.id)
                        )
                    }
                })
            }
        }
}
