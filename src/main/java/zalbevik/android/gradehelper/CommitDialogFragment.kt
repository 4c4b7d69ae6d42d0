/*
 * Shows a dialog that hosts a child `ContentBinding` fragment for one entity type, with a toolbar
 * close button and a commit button. Fragment arguments set the entity type and edit mode, which
 * choose the background colours, the close icon and the action code that is sent. All
 * communication with the activity goes through its fragment manager's result API: the commit
 * button posts "action_key", and listeners for other keys close the dialog, show or hide the
 * button, or change the colour on scroll. Both the commit path and opening the dialog first check
 * for a planner and show `PlannerCardDialog` when none exists.
 */
package zalbevik.android.gradehelper

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.databinding.RelativeFragmentToolbarBinding
import zalbevik.android.gradehelper.utilities.MyApplication
import app.dialog.PlannerCardDialog
import com.google.android.material.elevation.SurfaceColors
import planner2.ContentBinding
import view.extensions.colorTransition
import view.extensions.DimensionUtil.dpToPx
import view.extensions.NightModeUtils.isNightMode
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CommitDialogFragment : DialogFragment() {
    companion object

    private var _binding: RelativeFragmentToolbarBinding? = null

    /**
     * Stays null until `onCreateView` runs, and stays null if the dialog has no arguments; it
     * becomes -1 when the arguments lack "entity_type", and -1 falls into the `else` branches
     * below.
     */
    private var entityType: Int? = null
    /**
     * Base and scrolled colours, both set in `onCreateView` and swapped by the "scroll_y_key"
     * listener.
     */
    private var backgroundColor: Int = 0
    private var alternateBackgroundColor: Int = 0

    /**
     * Uses the selected planner, or the first one when that id does not resolve. With no planner
     * at all, it shows the planner prompt and posts nothing. Otherwise it posts action 1 when `c`
     * is true and 0 when it is false. For example, arguments holding "entity_id" give `isForEdit`
     * true, so action 1 is posted.
     */
    private fun submitAction(c: Boolean): Job =
        lifecycleScope.launch {
            val store = (requireContext().applicationContext as MyApplication).plannerRepository
            val selectedPlannerId = store.selectedPlannerId
            val selectedPlanner = store.getPlannerByIdOrFirst(selectedPlannerId)

            if (selectedPlanner == null) {
                PlannerCardDialog(requireContext()).show()
            } else {
                activity?.supportFragmentManager?.setFragmentResult(
                    "action_key", bundleOf(
                        "action" to when (c) {
                            true -> 1
                            else -> 0
                        },
                        "close_activity" to false
                    )
                )
            }
        }

    /**
     * Throws once `_binding` is cleared in `onDestroyView`, which is why the result listeners use
     * `_binding?` instead.
     */
    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this._binding = RelativeFragmentToolbarBinding.inflate(
            inflater, container, false
        )

        val root: View = binding.root

        // A transparent window lets the content's own background colour show.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Only the presence of the key matters; its value is never read.
        val isForEdit = arguments?.containsKey("entity_id") ?: false
        entityType = arguments?.getInt("entity_type", -1)

        // After recreation the child fragment manager restores the existing content fragment, so
        // replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            childFragmentManager
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(
                    R.id.container,
                    ContentBinding::class.java,
                    bundleOf(
                        "arg_entity_type" to entityType,
                        "arg_entity_extras" to (arguments ?: Bundle())
                    ),
                    null
                )
                .commit()
        }

        // For example, type 3 in day mode gives `SURFACE_1` at rest and `SURFACE_4` once scrolled,
        // while unknown types use `SURFACE_0` for both, so scrolling shows no change.
        when (entityType) {
            1, 0, 7, 8 -> {
                backgroundColor = SurfaceColors.SURFACE_0.getColor(requireContext())
                alternateBackgroundColor = SurfaceColors.SURFACE_2.getColor(requireContext())
            }
            3, 9 -> {
                backgroundColor = if (isNightMode(requireContext())) {
                    SurfaceColors.SURFACE_0.getColor(requireContext())
                } else SurfaceColors.SURFACE_1.getColor(requireContext())
                alternateBackgroundColor = SurfaceColors.SURFACE_4.getColor(requireContext())
            }
            else -> {
                backgroundColor = SurfaceColors.SURFACE_0.getColor(requireContext())
                alternateBackgroundColor = SurfaceColors.SURFACE_0.getColor(requireContext())
            }
        }

        binding.content.setBackgroundColor(backgroundColor)

        binding.button.apply {
            background = CommitActivity.createBackgroundDrawable(root.context)

            setOnClickListener {
                submitAction(isForEdit)
            }
        }

        binding.toolbar.apply {
            title = ""

            setNavigationOnClickListener { onCloseRequested() }

            setNavigationIcon(
                when (entityType) {
                    3, 8 -> R.drawable.ic_close_circle
                    else -> R.drawable.ic_close_white
                }
            )
        }

        // Registering with this fragment as lifecycle owner delivers results only while it is
        // started and drops the listener when it is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "CommitActivity:ACTION_BACK_BUTTON_PRESSED",
            this@CommitDialogFragment
        ) { _, _ ->
            onCloseRequested()
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "action_flow_positive_dismiss_user_confirmation",
            this@CommitDialogFragment
        ) { _, _ ->
            dismiss()
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "hide_commit_button_key",
            this@CommitDialogFragment
        ) { _, _ ->
            _binding?.button?.visibility = View.GONE
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "show_commit_button_key",
            this@CommitDialogFragment
        ) { _, _ ->
            _binding?.button?.visibility = View.VISIBLE
        }

        activity?.supportFragmentManager?.setFragmentResultListener(
            "show_billing_dialog_key",
            this@CommitDialogFragment
        ) { _, _ ->
            (activity as? BillingHost)?.showInfoSheet()
        }

        // A scroll offset of exactly 0 restores the base colour, and any other value switches to
        // the alternate colour.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "scroll_y_key", this
        ) { _, bundle ->
            val scrollY = bundle.getInt("y", 0)

            _binding?.content?.colorTransition(
                when {
                    scrollY == 0 -> backgroundColor
                    else -> alternateBackgroundColor
                }
            )
        }

        // The planner check runs again here, so a missing planner is reported as soon as the
        // dialog opens, before any commit.
        checkSession()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view hierarchy so the fragment holds no views after they are destroyed.
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Dialog height is 80% of the screen height, at most 840dp;
        // the width wraps its content
        val metrics: DisplayMetrics = resources.displayMetrics
        // For example, a 2400 px screen gives 1920 px, which is then capped at the pixel value of
        // 840 dp.
        val height = (metrics.heightPixels * 0.8f).roundToInt()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            height.coerceAtMost(dpToPx(840))
        )
    }

    /**
     * Types 4, 5, 6, 3 and 8 do not close the dialog directly: they post a confirmation request,
     * and only the "action_flow_positive_dismiss_user_confirmation" result dismisses the dialog.
     */
    private fun onCloseRequested() {
        when (entityType) {
            4, 5, 6, 3, 8 -> {
                activity?.supportFragmentManager
                    ?.setFragmentResult(
                        "action_flow_start_dismiss_user_confirmation",
                        bundleOf()
                    )
            }
            else -> dismiss()
        }
    }

    private fun checkSession() {
        // Prompts for a planner when none can be found
        lifecycleScope.launch {
            val store = (requireContext().applicationContext as MyApplication).plannerRepository
            val selectedPlannerId = store.selectedPlannerId
            val selectedPlanner = store.getPlannerByIdOrFirst(selectedPlannerId)

            if (selectedPlanner == null) {
                PlannerCardDialog(requireContext()).show()
            }
        }
    }

}
