/*
 * A bottom sheet that lets the user pick the subject for the timetable entry being edited, and
 * create, open, edit or delete subjects from the same list. Two view models share the work: the
 * activity-scoped EventEditViewModel supplies the timetable and the currently selected subject and
 * receives the chosen id, while the fragment-scoped CollaborativeTimetableViewModel holds the
 * shared/local source switch, the subject lists and the upload and delete calls. onCreateView
 * inflates a card layout that hosts the Compose tree, onCreateDialog colours the navigation bar
 * and expands the sheet once it is shown, and picking a subject writes its id to the activity
 * model before dismissing. For a collaborative timetable, chips switch between shared and local
 * subjects, and a local pick is uploaded as a shared subject before it is selected.
 */
package presentation.timetable.dialog

import alert.DialogBuilder
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import app.dialog.SheetDialog
import app.dialog.options.OptionsDialogFactory
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.elevation.SurfaceColors
import app.timetable.views.SubjectAddButton as AddSubjectItem
import app.timetable.views.ToggleButton as SourceChip
import app.timetable.views.SubjectItem
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.SubjectActivity
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.NestedCardComposeBinding
import view.extensions.setBackgroundTintColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import theme.AppTheme
import theme.appFontFamily
import theme.primaryTextColor as titleTextColor
import ui.cardstyle.CornerRadii
import app.livedata.ThemeUtils
import app.billing.EventEditViewModel
import app.billing.SubjectLessonViewModelFactory
import settings.SectionTitle as SectionHeader

class SubjectPickerBottomSheetDialogFragment : SheetDialog() {

    /**
     * Set in onCreateView. The binding getter below throws if it is read before that point.
     */
    private var _binding: NestedCardComposeBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the subject id set here is seen by the host activity and any
     * fragment that asks for the same model. Each repository comes from the application cast to
     * MyApplication, and that cast throws if the application is any other class.
     */
    private val timetableViewModel: EventEditViewModel by activityViewModels {
        SubjectLessonViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
            (activity?.application as MyApplication).lessonRepository,
            (activity?.application as MyApplication).lessonOccurrenceRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).teacherRepository,
            (activity?.application as MyApplication).holidayRepository,
        )
    }
    /**
     * Scoped to this fragment, so the chosen source and lists start fresh with every new sheet
     * instance.
     */
    private val pickerViewModel: CollaborativeTimetableViewModel by viewModels {
        CollaborativeTimetableViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).subjectRepository,
            (activity?.application as MyApplication).timetableRepository,
            (activity?.application as MyApplication).collaborativeRepository,
        )
    }

    /**
     * A composable getter because it reads LocalContext. It is re-read on each composition, so it
     * follows the current theme's surface colour.
     */
    private val colorCardCompose: Color
        @Composable get() = Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))

    @Composable
    fun renderMainView() {
        val timetable by timetableViewModel.timetable.observeAsState()
        val selectedSubject by timetableViewModel.selectedSubject.observeAsState()
        val pickerMode by pickerViewModel.source.collectAsState()
        // The initial value is pickerViewModel.subjects, so the first frames show whatever
        // updateState stored until timetableLiveData emits its own list.
        val subjectList by pickerViewModel.timetableLiveData.observeAsState(pickerViewModel.subjects)
        val collaborativeSubjectList by pickerViewModel.subjectsFlow.collectAsState(initial = emptyList())

        // Stays false while the timetable LiveData has no value yet. Until then the sheet shows
        // the plain title and hides the source chips.
        val isCollaborative = timetable is CollaborativeTimetable
        // A var because the collaborative branch further down may swap in the shared list.
        var subjectsToDisplay: List<Subject> = subjectList.sortedBy { it.name }
        val sortedCollaborativeSubjects =
            (collaborativeSubjectList ?: emptyList()).sortedBy { it.name }

        Column(
            modifier = Modifier.windowInsetsPadding(
                WindowInsets.navigationBars.only(WindowInsetsSides.Bottom)
            )
        ) {
            // The title and the source chips never appear together, since both checks hinge on the
            // same flag.
            if (!isCollaborative) {
                Text(
                    text = stringResource(zalbevik.android.gradehelper.R.string.select_subject),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(top = 40.dp, bottom = 20.dp),
                    color = titleTextColor(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = appFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            if (isCollaborative) {
                // Source switch between shared and local subjects
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(top = 48.dp)
                ) {
                    SourceChip(
                        text = stringResource(zalbevik.android.gradehelper.R.string.timetable_collaborative_subjects_shared),
                        color = colorCardCompose,
                        onClick = {
                            pickerViewModel.setSource(CollaborativeTimetableViewModel.TimetableSource.SHARED)
                        },
                        selected = pickerMode == CollaborativeTimetableViewModel.TimetableSource.SHARED,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    SourceChip(
                        text = stringResource(zalbevik.android.gradehelper.R.string.timetable_collaborative_subjects_local),
                        color = colorCardCompose,
                        onClick = {
                            pickerViewModel.setSource(CollaborativeTimetableViewModel.TimetableSource.LOCAL)
                        },
                        selected = pickerMode == CollaborativeTimetableViewModel.TimetableSource.LOCAL,
                    )
                }
                Spacer(modifier = Modifier.height(32.dp))
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize(animationSpec = tween(300))
            ) {
                // Copied into a local val so the null check smart-casts; the delegated state
                // property cannot be smart-cast.
                val subject = selectedSubject
                if (subject != null) {
                    // A Spacer with top padding and no size takes up 8dp of height.
                    Spacer(modifier = Modifier.padding(top = 8.dp))
                    SectionHeader(
                        Modifier.padding(horizontal = 24.dp),
                        stringResource(zalbevik.android.gradehelper.R.string.timetable_collaborative_subjects_selected)
                    )
                    // Unlike the list rows, the first lambda here is empty, so this card does not
                    // re-add the subject; the second lambda still opens the options dialog.
                    SubjectItem(
                        Modifier.padding(horizontal = 24.dp),
                        subject,
                        colorCardCompose,
                        {},
                        { showSubjectOptionsDialog(subject) },
                        CornerRadii.LARGE
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
            }
            if (isCollaborative) {
                // The when covers both source values. SHARED shows the sorted shared subjects and
                // LOCAL keeps the sorted local list. A non-collaborative timetable always shows
                // the local list, whatever pickerMode holds.
                subjectsToDisplay = when (pickerMode) {
                    CollaborativeTimetableViewModel.TimetableSource.SHARED -> sortedCollaborativeSubjects
                    CollaborativeTimetableViewModel.TimetableSource.LOCAL -> subjectsToDisplay
                }
            }
            renderSubjectList(isCollaborative, subjectsToDisplay, pickerMode)
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    @Composable
    private fun renderSubjectList(
        isCollaborative: Boolean,
        subjectsToDisplay: List<Subject>,
        pickerMode: CollaborativeTimetableViewModel.TimetableSource
    ) {
        // The add button and the rows are meant to read as one card. With an empty list the button
        // is fully rounded; otherwise it takes the rounded top and itemShape rounds the bottom of
        // the last row. For three subjects: button START_LARGE, rows 0 and 1 SMALL, row 2
        // END_LARGE.
        val addShape =
            if (subjectsToDisplay.isEmpty()) CornerRadii.LARGE else CornerRadii.START_LARGE
        AddSubjectItem(
            Modifier
                .padding(horizontal = 24.dp)
                .padding(bottom = 2.dp),
            addShape
        ) {
            // A new shared subject is created in a sheet over this one. Every other case opens
            // CommitActivity.
            if (isCollaborative && pickerMode == CollaborativeTimetableViewModel.TimetableSource.SHARED) {
                showAddSubjectDialog()
            } else {
                openCommitScreen()
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize()
        ) {
            subjectsToDisplay.forEachIndexed { index, subject ->
                SubjectItem(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 2.dp),
                    subject,
                    colorCardCompose,
                    { addSubjectToTimetable(subject) },
                    { showSubjectOptionsDialog(subject) },
                    itemShape(index, subjectsToDisplay.size)
                )
            }
        }
    }

    // The last item of the list gets the rounded bottom corners
    private fun itemShape(index: Int, size: Int): CornerRadii {
        // A single-item list has index 0 equal to size - 1, so that one row gets END_LARGE.
        if (index == size - 1) {
            return CornerRadii.END_LARGE
        }
        return CornerRadii.SMALL
    }

    private fun addSubjectToTimetable(subject: Subject): Job = lifecycleScope.launch {
        // first() suspends until the timetable LiveData holds a value, so a tap made before it
        // loads waits instead of reading null. The source is read from the flow's current value at
        // tap time.
        val timetable = timetableViewModel.timetable.asFlow().first()
        val mode = pickerViewModel.source.value

        // A local subject picked for a shared timetable has to be uploaded first
        if (timetable is CollaborativeTimetable && mode == CollaborativeTimetableViewModel.TimetableSource.LOCAL) {
            // The upload runs in its own coroutine. The sheet closes only when upsertSubject
            // returns true; on false it stays open and shows nothing. dismissAllowingStateLoss
            // does not throw if the fragment's state was saved while the upload was running.
            lifecycleScope.launch {
                val result = pickerViewModel.upsertSubject(CollaborativeSubject(subject))
                if (result) {
                    timetableViewModel.setSubjectId(subject.id)
                    dismissAllowingStateLoss()
                }
            }
        } else {
            // Covers a non-collaborative timetable and a shared pick, both of which need no
            // upload.
            timetableViewModel.setSubjectId(subject.id)
            dismiss()
        }
    }

    /**
     * When name is given it is handed to setSubjectId on the new sheet, which is how the edit
     * option reopens a shared subject. A null name shows the sheet without an id.
     */
    private fun showAddSubjectDialog(name: String? = null) {
        val dialogBottomSheetFragment =
            CollaborativeSubjectCommitBottomSheetDialogFragment()

        if (name != null) {
            dialogBottomSheetFragment.setSubjectId(name)
        }
        // Shown through the parent fragment manager, so the new sheet is a sibling of this one
        // rather than a child, and dismissing this sheet does not take it down.
        dialogBottomSheetFragment.show(
            parentFragmentManager,
            CollaborativeSubjectCommitBottomSheetDialogFragment::class.simpleName,
        )
    }

    // Opens the sheet fully expanded
    private fun configureBottomSheet(dialogInterface: DialogInterface) {
        // The cast throws if the dialog is not a BottomSheetDialog. A missing sheet container is
        // skipped without error.
        val d = dialogInterface as BottomSheetDialog
        val bottomSheet: View? = d.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging down hides the sheet instead of stopping at the
            // collapsed peek height.
            behavior.skipCollapsed = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment attaches the returned root view
        // itself.
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)
        val layout = binding.content
        layout.setBackgroundTintColor(
            ThemeUtils.resolveThemeAttribute(inflater.context, zalbevik.android.gradehelper.R.attr.colorSurface)
        )
        val card = binding.card
        card.setCardBackgroundColor(backgroundColor())
        // Using the same colour for the fill and the stroke keeps the card's outline from showing.
        card.strokeColor = backgroundColor()
        // The Compose tree is wrapped in AppTheme, so colours and fonts read inside renderMainView
        // come from that theme.
        binding.composeView.setContent {
            AppTheme {
                renderMainView()
            }
        }
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val context = context
        // The window or context can be null at this stage; the colour is simply skipped then and
        // the dialog is still returned.
        if (window != null && context != null) {
            window.navigationBarColor = ThemeUtils.resolveThemeAttribute(context, zalbevik.android.gradehelper.R.attr.colorSurface)
        }
        // The listener runs once the dialog is shown, when its sheet container can be found and
        // expanded.
        dialog.setOnShowListener {
            configureBottomSheet(it)
        }
        return dialog
    }

    /**
     * The assignment waits until the lifecycle is at least STARTED. Because subjects only serves
     * as the initial value for observeAsState, it matters only until timetableLiveData emits.
     */
    fun updateState(state: List<Subject>) {
        lifecycleScope.launchWhenStarted {
            pickerViewModel.subjects = state
        }
    }

    private fun showErrorToast() {
        Toast.makeText(
            requireContext(),
            zalbevik.android.gradehelper.R.string.error,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun openCommitScreen() {
        val intent = Intent(context, CommitActivity::class.java).apply {
            // Uses the same entity_type value as the local edit path in showSubjectOptionsDialog.
            putExtra("entity_type", 2)
        }
        startActivity(intent)
    }

    private fun showSubjectOptionsDialog(subject: Subject) {
        // Any subject that is not a CollaborativeSubject counts as local, including the local list
        // shown inside a collaborative timetable.
        val isLocal = subject !is CollaborativeSubject

        // Open is offered and wired only for local subjects; shared ones get an empty callback and
        // showOpen false. Edit sends local subjects to CommitActivity with their id and shared
        // ones to the commit sheet with their id.
        OptionsDialogFactory.createDialog(
            context = requireContext(),
            openCallback = if (isLocal) ({
                val intent = Intent(
                    context,
                    SubjectActivity::class.java
                ).apply {
                    putExtra("key_subject", subject.id)
                }
                startActivity(intent)
            }) else ({}),
            editCallback = if (isLocal) ({
                val intent = Intent(
                    context,
                    CommitActivity::class.java
                ).apply {
                    putExtra("entity_type", 2)
                    putExtra("entity_id", subject.id)
                }
                startActivity(intent)
            }) else ({
                showAddSubjectDialog(subject.id)
            }),
            deleteCallback = {
                DialogBuilder.createDialog(
                    context = requireContext(),
                    icon = zalbevik.android.gradehelper.R.drawable.ic_delete_24dp,
                    title = zalbevik.android.gradehelper.R.string.subject_delete,
                    message = zalbevik.android.gradehelper.R.string.subject_delete_message,
                    positiveButton = zalbevik.android.gradehelper.R.string.delete,
                    onPositiveClicked = {
                        if (subject is CollaborativeSubject) {
                            // A non-null result from deleteCollaborativeSubject is treated as a
                            // failure and shows the toast; null counts as success.
                            lifecycleScope.launch {
                                val result = pickerViewModel.deleteCollaborativeSubject(subject)
                                if (result != null) {
                                    showErrorToast()
                                }
                            }
                        } else {
                            lifecycleScope.launch {
                                // deleteSubject reports success as a Boolean, and false shows the
                                // same error toast.
                                if (!pickerViewModel.deleteSubject(subject)) {
                                    showErrorToast()
                                }
                            }
                        }
                    },
                    negativeButton = zalbevik.android.gradehelper.R.string.attendance_limits_cancel,
                    isDestructive = true,
                ).show()
            },
            showOpen = isLocal,
        ).show()
    }
}
