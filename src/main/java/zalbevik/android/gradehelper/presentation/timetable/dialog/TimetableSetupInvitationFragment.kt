/*
 * A step in the timetable setup sheet that shows four invite actions in Compose content. Each
 * action gets an invite code from the activity-scoped view model and passes it to a WhatsApp, SMS,
 * email or generic share call. Every action launches a coroutine in the fragment's lifecycle scope
 * and shows a loading dialog while the code is requested. A null code produces a network error
 * toast instead. The fragment also listens for a "next" result on the activity's fragment manager
 * and answers it with a "dismiss" result.
 */
package zalbevik.android.gradehelper.presentation.timetable.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import app.collaborative.CollaborativeInvitations
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import databinding.TimetableSetupInvitationBinding
import kotlinx.coroutines.launch
import theme.AppTheme
import timetablesetup.TimetableSetupInvitationContent
import app.billing.TimetableSetupViewModel
import app.billing.TimetableSetupViewModelFactory

class TimetableSetupInvitationFragment : Fragment() {

    private lateinit var binding: TimetableSetupInvitationBinding

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance. The
     * factory casts the application to MyApplication and passes its repositories in.
     */
    private val viewModel: TimetableSetupViewModel by activityViewModels {
        val application = requireActivity().application as MyApplication
        TimetableSetupViewModelFactory(
            application,
            application.plannerRepository,
            application.timetableRepository,
            application.collaborativeRepository,
            application.holidayRepository
        )
    }

    private val onActionOne: () -> Unit = {
        lifecycleScope.launch {
            // The elvis branch runs when requestInviteCode returns null, which shows the generic
            // network error toast.
            requestInviteCode()?.let { code ->
                CollaborativeInvitations.sendInvitationByWhatsApp(requireContext(), code)
            } ?: showToast(R.string.error_generic_network)
        }
    }

    private val onActionTwo: () -> Unit = {
        lifecycleScope.launch {
            requestInviteCode()?.let { code ->
                CollaborativeInvitations.sendInvitationBySms(requireContext(), code)
            } ?: showToast(R.string.error_generic_network)
        }
    }

    private val onActionThree: () -> Unit = {
        lifecycleScope.launch {
            requestInviteCode()?.let { code ->
                CollaborativeInvitations.sendInvitationByEmail(requireContext(), code)
            } ?: showToast(R.string.error_generic_network)
        }
    }

    private val onActionFour: () -> Unit = {
        lifecycleScope.launch {
            requestInviteCode()?.let { code ->
                CollaborativeInvitations.shareInvitation(requireContext(), code)
            } ?: showToast(R.string.error_generic_network)
        }
    }

    /**
     * The finally block dismisses the dialog whether the view model call returns, throws or is
     * cancelled, so the dialog is not left on screen. The returned code may be null.
     */
    private suspend fun requestInviteCode(): String? {
        val loadingDialog = createLoadingDialog()

        loadingDialog.show()
        try {
            return viewModel.loadCollaborativeTimetable()
        } finally {
            loadingDialog.dismiss()
        }
    }

    private fun createLoadingDialog(): MaterialDialog {
        // The dialog uses the progress_dialog layout as its custom view, and its message text is
        // replaced below with the invite generation string.
        val loadingDialog = MaterialDialog(requireContext())
            .customView(R.layout.progress_dialog, null, true)
        loadingDialog.cornerRadius(null, R.dimen.dialog_corner_radius)

        loadingDialog.findViewById<TextView>(R.id.message).text =
            getString(R.string.timetable_setup_collaborative_generating_invite)

        return loadingDialog
    }

    private fun showToast(messageRes: Int) {
        Toast.makeText(requireContext(), getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    private fun dismissBottomSheet() {
        // Posts an empty bundle under the dismiss key. If the fragment is detached and activity is
        // null, nothing is posted.
        activity?.supportFragmentManager?.setFragmentResult(
            "TimetableSetupBottomSheetFragment_dismiss",
            bundleOf()
        )
    }

    /**
     * The result listener is tied to viewLifecycleOwner, so it is removed when this view is
     * destroyed. It is registered again each time the view is recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimetableSetupInvitationBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.composeView.setContent {
            AppTheme {
                // The four callbacks are passed in order: WhatsApp, SMS, email, then generic
                // share.
                TimetableSetupInvitationContent(
                    onActionOne,
                    onActionTwo,
                    onActionThree,
                    onActionFour
                )
            }
        }

        // Moving past this step of the setup sheet closes the whole sheet
        activity?.supportFragmentManager?.setFragmentResultListener(
            "TimetableSetupBottomSheetFragment_next", viewLifecycleOwner
        ) { _, _ ->
            dismissBottomSheet()
        }

        return view
    }
}
