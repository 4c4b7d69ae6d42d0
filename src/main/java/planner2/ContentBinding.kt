package planner2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import app.ui.timetable.EntityDetailFragment
import app.ui.timetable.EventEditFragment
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.presentation.commit.fragment.AddGradeFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.CommitEditFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.CommitFragment2
import zalbevik.android.gradehelper.presentation.commit.fragment.ExamCommitFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.HomeworkCommitFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.ReminderCommitFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.TeacherCommitFragment
import zalbevik.android.gradehelper.presentation.commit.fragment.CommitEntryFragment

/**
 * The editor host that CommitActivity, CommitDialogFragment and CommitBottomSheetDialog add (missing from
 * the first commit; written from those callers): it shows the editor fragment for "arg_entity_type" and
 * hands it "arg_entity_extras" (entity_id, term_id, subject_id, datetime, ...) as its arguments.
 */
class ContentBinding : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.editor_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child fragment manager restores the editor itself.
        if (savedInstanceState != null) return
        val args = requireArguments()
        val editor = editorFor(args.getInt("arg_entity_type", -1)) ?: return
        childFragmentManager.commit {
            setReorderingAllowed(true)
            replace(R.id.editor_container, editor, args.getBundle("arg_entity_extras"))
        }
    }

    /** The editor of each entity type; types whose editor is not in the build show none. */
    private fun editorFor(entityType: Int): Class<out Fragment>? = when (entityType) {
        0 -> AddGradeFragment::class.java
        1 -> CommitEntryFragment::class.java
        2 -> CommitFragment2::class.java
        3 -> EventEditFragment::class.java
        4 -> HomeworkCommitFragment::class.java
        5 -> ExamCommitFragment::class.java
        6 -> ReminderCommitFragment::class.java
        7 -> TeacherCommitFragment::class.java
        8 -> EntityDetailFragment::class.java
        9 -> CommitEditFragment::class.java
        else -> null
    }
}
