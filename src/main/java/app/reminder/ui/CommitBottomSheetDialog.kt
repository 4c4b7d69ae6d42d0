/*
 * A bottom sheet dialog hosts a ContentBinding child fragment above a bar of delete, archive,
 * share and commit controls for the entity described by its arguments. onCreateDialog inflates the
 * binding, builds the views, registers listeners on the activity's fragment manager and locks the
 * sheet open. All talk with the host goes through that manager: the buttons post results, and
 * incoming results hide or show the commit button, swap the archive icon or close the sheet. The
 * toolbar close, back key and back callback all route through requestDismiss.
 */
package app.reminder.ui

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.add
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.R
import app.databinding.RelativeIncludeBinding
import app.dialog.PlannerCardDialog
import planner2.ContentBinding
import view.extensions.DimensionUtil
import view.extensions.isNightMode
import view.extensions.setBackgroundTintColor
import view.extensions.setBottomMargin
import view.extensions.setPaddingBottom
import kotlinx.coroutines.launch

class CommitBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; getBinding asserts it is non-null, so
     * view access only works between those two calls.
     */
    private var binding: RelativeIncludeBinding? = null
    /**
     * Assigned in onCreateDialog once the content view is attached, because it is looked up from
     * the root's parent.
     */
    private lateinit var behavior: BottomSheetBehavior<View>

    private fun setupViews(savedInstanceState: Bundle?) {
        setupRootAndInsetListener()
        // On recreation the child fragment manager restores ContentBinding itself, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                setReorderingAllowed(true)
                // The child gets the entity type plus the whole arguments bundle as extras, or an
                // empty bundle when there are no arguments.
                add<ContentBinding>(
                    R.id.fragment_container_view,
                    args = bundleOf(
                        "arg_entity_type" to entityType,
                        "arg_entity_extras" to (arguments ?: Bundle()),
                    )
                )
            }
        }

        val fab: LinearLayoutCompat = getBinding().includedBlock.bottomAppBar

        fab.setBackgroundColor(sheetColor)



        // The delete, archive and share bar shows only when the arguments contain "entity_id",
        // meaning an existing entity is being edited.
        fab.visibility =
            if (hasEntityId()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // These buttons only post an empty result to the activity; the sheet itself does nothing
        // else on click.
        getBinding().includedBlock.deleteButton.setOnClickListener {
            activity
                ?.supportFragmentManager
                ?.setFragmentResult(
                    "EventCommitBottomSheetDialogFragment_delete",
                    bundleOf(),
                )
        }

        getBinding().includedBlock.archiveButton.setOnClickListener {
            activity
                ?.supportFragmentManager
                ?.setFragmentResult(
                    "EventCommitBottomSheetDialogFragmentarchive",
                    bundleOf(),
                )
        }

        getBinding().includedBlock.shareButton.setOnClickListener {
            activity
                ?.supportFragmentManager
                ?.setFragmentResult(
                    "EventCommitBottomSheetDialogFragment_share",
                    bundleOf(),
                )
        }

        val toolbar = getBinding().includedBlock.toolbar
        toolbar.title = ""
        toolbar.setNavigationIcon(R.drawable.all_close_24px)
        toolbar.setNavigationOnClickListener {
            requestDismiss()
        }

        val commitButton = getBinding().includedBlock.commitButton
        commitButton.background = CommitActivity.Companion.createBackgroundDrawable(getBinding().root.context)
        commitButton.setOnClickListener {
            // Existing entities produce action 1 in sendAction and new ones produce action 0.
            sendAction(hasEntityId())
        }


        setupRootBackground()
    }

    private fun setupRootAndInsetListener() {
        // With a navigation inset of 48 and an IME inset of 300, the card gets margin 48 and the
        // bar padding 0. With no navigation inset, the bar gets padding 300. Returning CONSUMED
        // stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().cardBackground) { v, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val bottomNavInset = navInsets.bottom
            val bottomImeInset = imeInsets.bottom

            (getBinding().cardBackground.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setBottomMargin(bottomNavInset)
                v.layoutParams = it
            }
            val bar = getBinding().includedBlock.bottomAppBar
            bar.setPaddingBottom(
                if (bottomNavInset > 0) 0
                else bottomImeInset
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun setupRootBackground() {
        val target = getBinding().cardBackground
        target.setBackgroundTintColor(cardColor)

    }

    /**
     * Each listener is tied to this fragment's lifecycle: it gets results only while started and
     * is removed when destroyed. Registering the same key again replaces the earlier listener.
     */
    private fun registerResultListeners() {
        activity?.supportFragmentManager?.setFragmentResultListener(
            "hide_commit_button_key",
            this
        ) { _, _ -> getBinding().includedBlock.commitButton.visibility = View.GONE }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "show_commit_button_key",
            this
        ) { _, _ -> getBinding().includedBlock.commitButton.visibility = View.VISIBLE }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "CommitActivity:ACTION_BACK_BUTTON_PRESSED",
            this,
        ) { _, _ ->
            requestDismiss()
        }

        // This calls dismiss directly rather than requestDismiss, so an answered confirmation does
        // not trigger another request.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_positive_dismiss_user_confirmation",
            this
        ) { _, _ ->
            dismiss()
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "show_billing_dialog_key",
            this
        ) { _, _ ->
            (activity as? BillingHost)?.showInfoSheet()
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "EventCommitBottomSheetDialogFragment_update_archived_state",
            this
        ) { _, bundle ->
            val isArchived = bundle.getBoolean("is_archived", false)
            val iconRes = if (isArchived) {
                R.drawable.all_unarchive_24px
            } else {
                R.drawable.all_archive_24px
            }
            getBinding().includedBlock.archiveButton.setImageResource(iconRes)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onCreateDialog, which reads the theme for the BottomSheetDialog.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_AppTheme_BottomSheetDialog)
        // Handle system back gesture / onBackPressed
        activity?.onBackPressedDispatcher?.addCallback(this) {
            requestDismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        // On a 1080 px screen at density 2.75, 480 dp is 1320 px, so the sheet is full width. At
        // density 2 on a 2560 px screen, it is capped at 960 px.
        val widthPx = minOf(dm.widthPixels, DimensionUtil.dpToPx(480))
        dialog?.window?.setLayout(widthPx, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        this.binding = RelativeIncludeBinding.inflate(LayoutInflater.from(dialog.context))
        dialog.setContentView(getBinding().root)
        setupViews(savedInstanceState = savedInstanceState)
        registerResultListeners()
        // The root's parent is the sheet container that BottomSheetDialog supplies after
        // setContentView. These flags keep the sheet fully expanded, so it cannot be collapsed or
        // dragged away.
        behavior = BottomSheetBehavior.from(getBinding().root.parent as View).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            isHideable = false
            isDraggable = false
        }
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                requestDismiss()
                true
            } else false
        }
        return dialog
    }

    private fun requestDismiss() {
        val type = entityType
        // Entity types 4, 5 and 6 ask the activity for a confirmation before dismissing.
        if (type != null && (type == 4 || type == 5 || type == 6)) {
            // The sheet stays open here. It closes only when
            // "action_flow_positive_dismiss_user_confirmation" comes back.
            activity?.supportFragmentManager?.setFragmentResult(
                "action_flow_start_dismiss_user_confirmation",
                bundleOf()
            )
        } else {
            dismiss()
        }
    }

    private fun sendAction(hasEntityId: Boolean) {
        // The coroutine runs in the fragment's lifecycleScope and is cancelled with it. If no
        // planner is found, a PlannerCardDialog is shown and no action is posted.
        lifecycleScope.launch {
            val app = requireContext().applicationContext as MyApplication
            val store = app.plannerRepository
            val plannerId = store.selectedPlannerId
            val planner = store.getPlannerByIdOrFirst(plannerId)
            if (planner == null) {
                PlannerCardDialog(requireContext()).show()
                return@launch
            }
            activity?.supportFragmentManager?.setFragmentResult(
                /* requestKey = */ "action_key",
                /* result = */ bundleOf(
                "action" to (if (hasEntityId) 1 else 0),
                "close_activity" to false,
            )
            )
        }
    }

    /**
     * This is -1 when the key is absent and null only when there are no arguments. Both values
     * skip the confirmation path.
     */
    private val entityType: Int? get() = arguments?.getInt("entity_type", -1)
    private fun hasEntityId(): Boolean = arguments?.containsKey("entity_id") == true

    /**
     * The bar uses a stronger surface tint than the card (SURFACE_5 against SURFACE_2 at night,
     * SURFACE_2 against SURFACE_0 by day), so it stands apart from the card.
     */
    private val sheetColor: Int
        get() {
            return if (context?.isNightMode == true) {
                SurfaceColors.SURFACE_5.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_2.getColor(requireContext())
            }
        }

    private val cardColor: Int
        get() {
            return if (context?.isNightMode == true) {
                SurfaceColors.SURFACE_2.getColor(requireContext())
            } else {
                SurfaceColors.SURFACE_0.getColor(requireContext())
            }
        }


    /**
     * Throws NullPointerException when called before onCreateDialog or after onDestroyView.
     */
    private fun getBinding() = binding!!

    companion object
}
