/*
 * Shows a draggable bottom sheet where the user picks a subject from the subjects held in a view
 * model shared with the host activity. onCreateView inflates a binding whose ComposeView renders
 * MainView. MainView observes the view model's search result and subject list and draws cards from
 * them. Tapping a card dismisses the sheet and posts the chosen subject's id as a fragment result
 * on the activity's fragment manager. The other card callback opens an options dialog that can
 * start other activities or delete the subject, and onResume forces the sheet fully open.
 */
package app.dialog.options

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import settings.SectionTitle
import app.databinding.NestedCardComposeBinding
import app.dialog.SheetDialog
import alert.DialogBuilder
import com.google.android.material.elevation.SurfaceColors
import ui.cardstyle.CornerRadii
import app.timetable.views.SubjectAddButton as AddSubjectCard
import app.timetable.views.SubjectItem as SubjectCard
import theme.AppTheme
import theme.appFontFamily
import theme.primaryTextColor
import viewmodel.PlannerSubjectViewModel
import viewmodel.PlannerSubjectViewModelFactory
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.SubjectActivity
import zalbevik.android.gradehelper.realm.Subject
import zalbevik.android.gradehelper.utilities.MyApplication

class SubjectPickerBottomSheetDialogFragment : SheetDialog(
    draggable = true,
) {

    /**
     * Set in onCreateView; every read goes through safeBinding, so it must not be read before that
     * call.
     */
    private var binding: NestedCardComposeBinding? = null
    /**
     * The view model is scoped to the activity, so this sheet and the activity share one instance;
     * the factory block runs only when the first instance is created and needs the application to
     * be a MyApplication.
     */
    private val viewModel: PlannerSubjectViewModel by activityViewModels {
        val application = requireActivity().application
        val mainApp = activity?.application as MyApplication
        val plannerRepository = mainApp.plannerRepository
        val subjectRepository = mainApp.subjectRepository

        PlannerSubjectViewModelFactory(application, plannerRepository, subjectRepository)
    }

    /**
     * Throws a NullPointerException if binding has not been inflated yet.
     */
    private val safeBinding get() = binding!!

    @Composable
    fun MainView() {
        // Stays null until the view model publishes a search result, and while it is null the
        // "selected" section is not drawn.
        val subjectSearchResult by viewModel.getSearchResult().observeAsState()
        // Starts from the cached viewModel.subjects, so the first frame shows a list before the
        // LiveData emits.
        val subjects by viewModel.getPlannerSubjects().observeAsState(viewModel.subjects)
        // Recomputed on every recomposition; a null list becomes empty, and sorting makes a new
        // list without touching the observed one.
        val sortedSubjects = subjects.orEmpty().sortedBy { it.name }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize(animationSpec = tween(300))
                .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom))
        ) {
            Text(
                text = stringResource(zalbevik.android.gradehelper.R.string.select_subject),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 40.dp, bottom = 20.dp),
                color = primaryTextColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = appFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Copied into a local val so the null check can smart-cast it; the delegated state
            // property cannot be smart-cast.
            val subject = subjectSearchResult
            if (subject != null) {
                Spacer(modifier = Modifier.padding(top = 8.dp))
                SectionTitle(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    text = stringResource(zalbevik.android.gradehelper.R.string.timetable_collaborative_subjects_selected),
                )
                // Uses the same select and options callbacks as the cards in the list below.
                SubjectCard(
                    Modifier.padding(horizontal = 24.dp),
                    subject,
                    colorCardCompose,
                    { sendSubjectSelectedResult(subject) },
                    { showSubjectOptions(subject) },
                    CornerRadii.LARGE,
                )
                Spacer(modifier = Modifier.height(32.dp))
            }
            SubjectList(sortedSubjects)
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    @Composable
    fun SubjectList(subjects: List<Subject>) {
        // With no subjects the add card stands alone and is rounded on all sides. Otherwise it
        // takes only the rounded top of a group that the list continues.
        val cardShape = if (subjects.isEmpty()) CornerRadii.LARGE else CornerRadii.START_LARGE
        AddSubjectCard(
            Modifier
                .padding(horizontal = 24.dp)
                .padding(bottom = 2.dp),
            cardShape,
            { openCommitActivity() },
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize()
        ) {
            // The shape depends on position. For 3 subjects, indices 0 and 1 get SMALL and index 2
            // gets END_LARGE, which closes the group under the START_LARGE add card.
            subjects.forEachIndexed { index, subject ->
                SubjectCard(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 2.dp),
                    subject,
                    colorCardCompose,
                    { sendSubjectSelectedResult(subject) },
                    { showSubjectOptions(subject) },
                    subjectCardShape(index, subjects.size),
                )
            }
        }
    }

    // The last card gets the rounded bottom corners
    private fun subjectCardShape(index: Int, count: Int) =
        if (index == count - 1) CornerRadii.END_LARGE else CornerRadii.SMALL

    /**
     * Read from the Material surface level 1 colour of the current context, so it can only be read
     * inside a composition.
     */
    private val colorCardCompose: Color
        @Composable get() = Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false because the fragment returns the root itself.
        binding = NestedCardComposeBinding.inflate(inflater, container, false)
        safeBinding.composeView.setContent {
            // The app theme wraps MainView so its colours and fonts apply to every card.
            AppTheme {
                MainView()
            }
        }

        // Pushes the background below the system bars while keeping its original margin
        val paddingTop = (safeBinding.content.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        // Adds the system bar top inset to the margin captured once above, so repeated inset
        // passes replace the margin rather than add to it. The insets are returned unconsumed, so
        // child views still get them.
        ViewCompat.setOnApplyWindowInsetsListener(safeBinding.content) { view, insets ->
            val displayInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = paddingTop + displayInsets.top
            insets
        }
        return safeBinding.root
    }

    private fun sendSubjectSelectedResult(subject: Subject) {
        // The sheet closes before the result is posted. Only listeners registered on the
        // activity's fragment manager under "action_subject_selected" receive the id under
        // "subject_id".
        this.dismiss()
        activity?.supportFragmentManager?.setFragmentResult(
            "action_subject_selected", bundleOf(
                "subject_id" to subject.id
            )
        )
    }

    private fun showSubjectOptions(subject: Subject) {
        // "Open" starts SubjectActivity with the id. "Edit" starts CommitActivity with entity_type
        // 2 and the id. "Delete" only asks for confirmation, and the subject is deleted through
        // the view model only when that dialog's delete button is pressed.
        OptionsDialogFactory.createDialog(
            requireContext(),
            openCallback = {
                val intent = Intent(context, SubjectActivity::class.java)
                intent.putExtra("key_subject", subject.id)
                startActivity(intent)
            },
            editCallback = {
                val intent = Intent(context, CommitActivity::class.java)
                intent.putExtra("entity_type", 2)
                intent.putExtra("entity_id", subject.id)
                startActivity(intent)
            },
            deleteCallback = {
                DialogBuilder.createDialog(
                    requireContext(),
                    zalbevik.android.gradehelper.R.drawable.ic_delete_24dp,
                    zalbevik.android.gradehelper.R.string.subject_delete,
                    zalbevik.android.gradehelper.R.string.subject_delete_message,
                    zalbevik.android.gradehelper.R.string.delete,
                    { viewModel.deleteSubject(subject) },
                    zalbevik.android.gradehelper.R.string.attendance_limits_cancel,
                ).show()
            },
            showOpen = true,
        ).show()
    }

    private fun openCommitActivity() {
        // Uses the same entity_type as the edit path but passes no entity_id.
        val intent = Intent(context, CommitActivity::class.java)
        intent.putExtra("entity_type", 2)
        startActivity(intent)
    }

    fun updateSubjects(state: List<Subject>) {
        // The assignment waits until the fragment's lifecycle is at least STARTED, so a call made
        // earlier is applied later rather than dropped.
        lifecycleScope.launchWhenStarted {
            viewModel.subjects = state
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.let {
            // Looks up the Material bottom sheet container inside the dialog; if it is not found,
            // the sheet's state is left as it is.
            val bottomSheet = it.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                // Opens the sheet fully. With skipCollapsed set, dragging it down hides it instead
                // of stopping at the collapsed height.
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                behaviour.skipCollapsed = true
            }
        }
    }

    companion object
}
