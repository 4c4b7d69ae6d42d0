/*
 * Base fragment for the event editor screens. It builds locale-aware date and time formatters and
 * the subtask and image-attachment adapters in onCreate, so those lateinit fields are ready before
 * any view exists. In onViewCreated it subscribes to attachment and unlock-state flows and
 * registers result listeners on the activity's fragment manager. Results posted by sheets and
 * dialogs (subtasks, actions, reminders, notes, delete, share, archive, dismiss) are turned into
 * calls on the subclass-supplied commitViewModel. The product status view model's unlock flag is
 * pushed into commitViewModel, and it also decides whether adding a subtask is allowed.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.metadata.ImageFileStore
import zalbevik.android.gradehelper.metadata.MetadataAdapter
import zalbevik.android.gradehelper.realm.EventField
import zalbevik.android.gradehelper.realm.EventRemindAt
import zalbevik.android.gradehelper.utilities.MyApplication
import app.data.DateTimes
import alert.DialogBuilder
import view.extensions.DimensionUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import planner.PlannerViewModel
import planner.PlannerViewModelFactory
import share.ShareHelper
import app.reminder.ui.AddSubtaskSheet
import app.reminder.ui.NoteBottomSheetDialogFragment
import app.reminder.ui.ReminderDateTimeDialogFragment
import app.reminder.ui.ReminderSettingsFragment
import ui.steps.StepsAdapter
import app.livedata.DateFormatters
import app.livedata.ThemeUtils
import app.billing.EventEditorViewModel
import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.UUID

/**
 * Acts as the MetadataAdapter listener: imageMetadataAdapter is built with listener = this, so
 * image clicks and long clicks arrive in the overrides below.
 */
abstract class CommitFragment : BaseCommitFragment(), MetadataAdapter.MetadataListener {

    /**
     * May return null; attachment lists are then still submitted to the adapter, but no height
     * animation runs.
     */
    protected abstract fun getRecyclerView(): RecyclerView?
    protected abstract fun getRootView(): View?
    protected abstract suspend fun updateItemState(action: Int, closeActivity: Boolean)
    protected abstract val commitViewModel: EventEditorViewModel

    /**
     * Assigned in onCreate; reading these before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var imageMetadataAdapter: MetadataAdapter
    protected lateinit var dateFormat: DateTimeFormatter
    protected lateinit var dateNoYearFormat: DateTimeFormatter
    protected lateinit var timeFormat: DateTimeFormatter

    protected lateinit var stepsAdapter: StepsAdapter

    /**
     * Keeps the last height animation so that a new attachment update can cancel one still
     * running.
     */
    private var heightAnimator: ValueAnimator? = null

    /**
     * Scoped to the activity, so every fragment of the same activity shares one instance and its
     * transferState.
     */
    private val viewModel: ProductStatusViewModel by activityViewModels {
        ProductStatusViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).createGradeRepository()
        )
    }
    val metadataViewModel: PlannerViewModel by activityViewModels {
        PlannerViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).plannerRepository,
            (activity?.application as MyApplication).eventRepository
        )
    }

    /**
     * Each of these getters resolves the theme attribute on every read and needs an attached
     * context, because requireContext throws otherwise.
     */
    protected val themeColorPrimary
        get() = ThemeUtils.resolveThemeAttribute(
            requireContext(), com.google.android.material.R.attr.colorPrimary
        )

    protected val themeColorTertiary
        get() = ThemeUtils.resolveThemeAttribute(
            requireContext(), com.google.android.material.R.attr.colorTertiary
        )

    protected val themeColorSecondary
        get() = ThemeUtils.resolveThemeAttribute(
            requireContext(), com.google.android.material.R.attr.colorSecondary
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val locale = MyApplication.getLocale(requireContext())
        dateFormat = DateFormatters.getDayMonthYearFormatter(locale)
        dateNoYearFormat = DateFormatters.getDayMonthFormatter(locale)
        timeFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            .withLocale(locale)

        stepsAdapter = StepsAdapter(requireActivity()).apply {
            // Opens an empty subtask sheet. When its result carries no id, handleSubtaskResult
            // generates a fresh UUID, so the subtask is saved as new.
            onAddClick = {
                clearFocusAndHideKeyboard()
                AddSubtaskSheet()
                    .apply {
                        resetForm()
                    }
                    .show(
                        parentFragmentManager,
                        AddSubtaskSheet::class.simpleName
                    )
            }
            // Looks the step up in the current stepsState snapshot. If no step has that id any
            // more, no sheet opens.
            onRowClick = { stepId ->
                clearFocusAndHideKeyboard()
                commitViewModel.stepsState.value.firstOrNull { it.id == stepId }?.let { step ->
                    AddSubtaskSheet()
                        .apply {
                            loadSubtask(step.id, step.step.title, step.step.completedOn != null)
                        }
                        .show(
                            parentFragmentManager,
                            AddSubtaskSheet::class.simpleName
                        )
                }
            }
            // Each step callback first moves focus off any text field and hides the keyboard
            // before changing the view model.
            onRemoveClick = { stepId ->
                clearFocusAndHideKeyboard()
                commitViewModel.deleteSubtask(stepId)
            }
            onCompletionChanged = { stepId, dateTime ->
                clearFocusAndHideKeyboard()
                commitViewModel.setStepReminder(stepId, dateTime)
            }
            // Returns the current unlock flag. When it is false, the upgrade sheet opens and
            // adding is refused.
            isAddEnabled = {
                if (viewModel.transferState.value) true
                else {
                    openUpgradeScreen()
                    false
                }
            }
        }

        // Built with showAddItems = false, so onAddClicked and onActionClicked below can stay
        // empty.
        imageMetadataAdapter = MetadataAdapter(
            context = requireContext(),
            showAddItems = false,
            listener = this
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled on stop and
            // restarted on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                metadataViewModel.observeAttachments().collect { list ->
                    val images = list.orEmpty().filter { it.type == EventField.Type.IMAGE }
                    imageMetadataAdapter.submitMetadata(images)
                    // Targets 0 dp when there are no images and 120 dp otherwise, so the list
                    // collapses completely when it is empty.
                    getRecyclerView()?.let { animateRecyclerHeight(it, if (images.isEmpty()) 0 else 120) }
                }
            }
        }

        // Every listener below sits on the activity's supportFragmentManager and is tied to
        // viewLifecycleOwner, so it is removed with the view. A FragmentManager keeps one listener
        // per key, so registering a key again replaces the earlier listener.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "AddSubtaskBottomSheetFragment_result",
            viewLifecycleOwner,
            ::handleSubtaskResult
        )

        activity?.supportFragmentManager?.setFragmentResultListener(
            REQUEST_KEY_ACTION,
            viewLifecycleOwner,
            ::handleActionResult
        )

        activity?.supportFragmentManager?.setFragmentResultListener(
            "ReminderDateTimePickerDialog_result",
            viewLifecycleOwner,
            ::handleReminderResult
        )
        activity?.supportFragmentManager?.setFragmentResultListener(
            REQUEST_KEY_DELETE,
            viewLifecycleOwner,
            ::handleDeleteResult
        )
        activity?.supportFragmentManager?.setFragmentResultListener(
            REQUEST_KEY_SHARE,
            viewLifecycleOwner,
            ::handleShareResult
        )
        activity?.supportFragmentManager?.setFragmentResultListener(
            REQUEST_KEY_ARCHIVE,
            viewLifecycleOwner,
            ::handleArchiveResult
        )
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_start_dismiss_user_confirmation",
            viewLifecycleOwner,
            ::handleDismissResult
        )
        activity?.supportFragmentManager?.setFragmentResultListener(
            "NoteBottomSheetDialogFragment:ACTION_NOTE_SUBMITTED",
            viewLifecycleOwner,
            ::handleNoteResult
        )

        // Started last, after all listeners are in place.
        collectUiState()
    }

    private fun collectUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Mirrors each unlock value into commitViewModel for as long as the view is
                // started.
                viewModel.transferState.collect { isFeaturesUnlocked ->
                    commitViewModel.setFeaturesUnlocked(isFeaturesUnlocked)
                }
            }
        }
    }

    /**
     * Clicks on the action and add items are ignored here.
     */
    override fun onActionClicked() {}

    override fun onAddClicked() {}

    override fun onItemClicked(metadata: EventField) {
        // Delegates opening the tapped image to ImageFileStore.
        ImageFileStore.open(requireContext(), metadata)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView. By then the view-scoped collectors and result listeners
        // are already gone.
        commitViewModel.release()
    }

    protected fun setArchivedResult(isArchived: Boolean) {
        // Posted on the activity's manager, so any listener registered there for
        // REQUEST_KEY_ARCHIVED_CHANGE receives the flag under ARGUMENT_IS_ARCHIVED.
        activity?.supportFragmentManager?.setFragmentResult(
            REQUEST_KEY_ARCHIVED_CHANGE,
            bundleOf(ARGUMENT_IS_ARCHIVED to isArchived)
        )
    }

    protected fun openNoteSheet() {
        NoteBottomSheetDialogFragment()
            .apply {
                // Seeds the sheet with the current note. The edited text comes back through
                // handleNoteResult.
                arguments = bundleOf(
                    "NoteBottomSheetDialogFragment:ARGUMENT_NOTE" to commitViewModel.note
                )
            }
            .show(parentFragmentManager, NoteBottomSheetDialogFragment::class.simpleName)
    }

    override fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager?

        val view = getRootView()
        // The window token is null while the root view is detached or missing, and then nothing is
        // hidden.
        val token = view?.windowToken
        if (token != null) imm?.hideSoftInputFromWindow(token, 0)
    }

    protected fun showEventTypeSheet(): Job =
        lifecycleScope.launch {
            val isFeaturesUnlocked = viewModel.fetchStatus()

            if (isFeaturesUnlocked) {
                // When features are unlocked, the date-time picker opens. Its result arrives as
                // "ReminderDateTimePickerDialog_result" and is handled by handleReminderResult.
                ReminderDateTimeDialogFragment()
                    .show(parentFragmentManager, ReminderDateTimeDialogFragment::class.java.simpleName)
            } else {
                ReminderSettingsFragment()
                    .show(parentFragmentManager, ReminderSettingsFragment::class.java.simpleName)
            }
        }

    override fun onItemLongClicked(metadata: EventField) {
        // A long press asks for confirmation. The attachment is removed only on the positive
        // button, and the attachment flow then refreshes the list.
        DialogBuilder.createDialog(
            context = requireContext(),
            icon = R.drawable.ic_delete_outline_24dp,
            title = R.string.metadata_delete_dialog_title,
            message = R.string.metadata_delete_dialog_message,
            positiveButton = R.string.delete,
            onPositiveClicked = {
                metadataViewModel.removeMetadata(metadata)
            },
            negativeButton = R.string.cancel
        ).show()
    }

    private fun animateRecyclerHeight(recycler: RecyclerView, heightDp: Int) {
        // Cancels a running animation so two animators never write layoutParams at the same time.
        heightAnimator?.takeIf { it.isRunning }?.cancel()

        // Starts from the current measured height. For example, an update that arrives
        // mid-collapse at 150 px animates from 150 px, not from the full height.
        val startHeight = recycler.height
        val targetHeight = DimensionUtil.dpToPx(heightDp)

        heightAnimator = ValueAnimator
            .ofInt(startHeight, targetHeight)
            .apply {
                duration = 300L
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    val animated = it.animatedValue as Int
                    val lp = recycler.layoutParams
                    lp.height = animated
                    // The layoutParams are assigned back so that the view requests a new layout
                    // for each animated value.
                    recycler.layoutParams = lp
                }
                start()
            }
    }

    private fun clearFocusAndHideKeyboard() {
        // Moving focus to the root takes it away from any text field before the keyboard is
        // hidden.
        getRootView()?.requestFocus()
        hideKeyboard()
    }

    private fun showDeleteConfirmation() {
        DialogBuilder.createDialog(
            context = requireContext(),
            icon = R.drawable.ic_delete_outline_24dp,
            title = R.string.dialog_title_delete_permanently,
            message = when (commitViewModel.type) {
                EventEditorViewModel.Type.HOMEWORK -> R.string.dialog_message_delete_homework
                EventEditorViewModel.Type.EXAM -> R.string.dialog_message_delete_exam
                EventEditorViewModel.Type.REMINDER -> R.string.dialog_message_delete_reminder
            },
            positiveButton = R.string.delete,
            onPositiveClicked = {
                commitViewModel.delete().invokeOnCompletion {
                    activity?.supportFragmentManager?.setFragmentResult(
                        "CommitActivity:ACTION_BACK_BUTTON_PRESSED",
                        bundleOf()
                    )
                }
            },
            negativeButton = R.string.cancel
        ).show()
    }

    private fun confirmDismiss() {
        // Returns without doing anything if the fragment is detached.
        val context = context ?: return
        val proceed = {
            activity?.supportFragmentManager?.setFragmentResult(
                "action_flow_positive_dismiss_user_confirmation",
                bundleOf()
            )
        }
        // With no unsaved changes, the positive dismiss result is posted at once. Otherwise it is
        // posted only after the user confirms.
        if (!commitViewModel.uiState.value.hasUnsavedChanges) proceed()
        else DialogBuilder.createDialog(
            context = context,
            icon = R.drawable.ic_deleted_file_24dp,
            title = R.string.dialog_title_unsaved_changes,
            message = R.string.dialog_message_unsaved_changes,
            positiveButton = R.string.dialog_positive_unsaved_changes,
            onPositiveClicked = { proceed() },
            negativeButton = R.string.cancel
        ).show()
    }

    private fun handleSubtaskResult(requestKey: String, data: Bundle) {
        val title = data.getString("title")
        // A null or blank title is ignored.
        if (!title.isNullOrBlank()) {
            val subtaskUuid = data.getString("id")
            // A non-blank id updates that subtask. A missing or blank id saves a new subtask under
            // a random UUID.
            if (!subtaskUuid.isNullOrBlank()) commitViewModel.saveSubtask(subtaskUuid, title)
            else commitViewModel.saveSubtask(UUID.randomUUID().toString(), title)
        }
    }

    private fun handleActionResult(requestKey: String, data: Bundle) {
        // close_activity defaults to true. A missing "action" reads as 0, so it is treated as
        // action 0. Values other than 0 and 1 do nothing.
        val closeActivity = data.getBoolean("close_activity", true)
        when (data.getInt("action")) {
            0 -> {
                clearFocusAndHideKeyboard()
                lifecycleScope.launch {
                    updateItemState(0, closeActivity)
                }
            }
            1 -> {
                clearFocusAndHideKeyboard()
                lifecycleScope.launch {
                    updateItemState(1, closeActivity)
                }
            }
        }
    }

    private fun handleDeleteResult(requestKey: String, data: Bundle) {
        showDeleteConfirmation()
    }

    private fun shareMetadata() {
        val context = context ?: return
        // Shares the event when one is loaded. With no event, only an error toast is shown.
        commitViewModel.event?.let { ShareHelper.share(listOf(it), context) } ?:
        Toast.makeText(context, R.string.action_flow_error_generic, Toast.LENGTH_SHORT).show()
    }

    private fun handleShareResult(requestKey: String, data: Bundle) {
        shareMetadata()
    }

    private fun handleArchiveResult(requestKey: String, data: Bundle) {
        onArchiveClicked()
    }

    private fun handleDismissResult(requestKey: String, data: Bundle) {
        confirmDismiss()
    }

    private fun handleNoteResult(requestKey: String, data: Bundle) {
        val note = data.getString("NoteBottomSheetDialogFragment:RESULT_KEY_NOTE")
        // Only a null note is skipped. An empty string is passed on and replaces the note.
        if (note != null) {
            commitViewModel.updateNote(note)
        }
    }

    private fun handleReminderResult(requestKey: String, data: Bundle) {
        val date = data.getString("date_time")
        // When parsing yields null, the remind time stays unchanged. Otherwise the reminder list
        // is replaced by a single entry split into date and time.
        DateTimes.parseDateTime(date)?.let {
            commitViewModel.updateRemindAt(
                listOf(
                    EventRemindAt(
                        it.toLocalDate(),
                        it.toLocalTime()
                    )
                )
            )
        }
    }

    private fun openUpgradeScreen() {
        (activity as? BillingHost)?.showInfoSheet()
    }

    private fun onArchiveClicked() { commitViewModel.archive() }

    /**
     * These keys must match, string for string, the keys the sheets and dialogs post on the
     * activity's fragment manager.
     */
    companion object {
        const val REQUEST_KEY_ACTION = "action_key"
        const val REQUEST_KEY_DELETE = "EventCommitBottomSheetDialogFragment_delete"
        const val REQUEST_KEY_SHARE = "EventCommitBottomSheetDialogFragment_share"
        const val REQUEST_KEY_ARCHIVE = "EventCommitBottomSheetDialogFragmentarchive"
        const val REQUEST_KEY_ARCHIVED_CHANGE = "EventCommitBottomSheetDialogFragment_update_archived_state"
        const val ARGUMENT_IS_ARCHIVED = "is_archived"
    }
}
