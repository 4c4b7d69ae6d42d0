package presentation.timetable.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import app.dialog.SheetDialog
import view.extensions.DimensionUtil
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication

/**
 * Interim for the lesson editor's subject picker (LessonGeneralCommitFragment opens it). The first-commit file at
 * this path, still in src/pending (job 34), needs the shared-timetable picker's view model, composables and
 * dialogs, which are not yet in the build; it replaces this file when it lands. This one lists the subjects the
 * editor hands over (updateState), sorted by name; a tap selects the subject in the editor's view model, as the
 * real sheet does, and closes the sheet.
 */
class SubjectPickerBottomSheetDialogFragment : SheetDialog() {

    private val timetableViewModel: EventEditViewModel by activityViewModels {
        val app = requireActivity().application as MyApplication
        SubjectLessonViewModelFactory(app, app.store, app.backup, app.defaults, app.prefs, app.planner, app.sync, app.export, app.notes)
    }

    private val subjects = MutableLiveData<List<Subject>>(emptyList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as LinearLayout
        subjects.observe(viewLifecycleOwner) { state ->
            list.removeAllViews()
            state.sortedBy { it.name }.forEach { subject ->
                list.addView(TextView(list.context).apply {
                    text = subject.name
                    val padding = DimensionUtil.dpToPx(16)
                    setPadding(padding * 2, padding, padding * 2, padding)
                    setOnClickListener {
                        timetableViewModel.setSubjectId(subject.id)
                        dismiss()
                    }
                })
            }
        }
    }

    fun updateState(state: List<Subject>) {
        subjects.value = state
    }
}
