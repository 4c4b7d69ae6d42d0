/*
 * Shows a collaborative timetable invitation in a bottom sheet and lets a signed-in user join or
 * decline it. onCreate stores the auth repository, and onCreateView inflates a card layout and
 * hosts the Compose tree in it. MainView collects three state flows: the current user, the
 * invitation and the error. From them it picks one of five views. Joining runs acceptInvitation,
 * which awaits the view model behind a progress dialog and maps the returned error code to a toast
 * or to closing the sheet. Declining first asks for confirmation in showRetryDialog, then removes
 * the member the same way.
 */
package presentation.timetable.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.dialog.SheetDialog
import alert.DialogFactory as DialogUtils
import view.extensions.setBackgroundTintColor
import app.livedata.ThemeUtils
import app.model.CollaborativeTimetableInvite
import app.repository.AuthRepository
import app.databinding.NestedCardComposeBinding
import app.errors.ErrorCode2 as ErrorCode
import app.ui.components.ActionButton
import app.ui.model.ItemPosition
import typography.bodyTextStyle as dialogTextStyle
import theme.AppTheme
import theme.appFontFamily as headerFontFamily
import theme.primaryTextColor as textPrimaryColor
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.settings.AccountActivity
import zalbevik.android.gradehelper.utilities.MyApplication
import kotlinx.coroutines.launch

class CollaborativeTimetableHandleInvitationBottomSheetFragment : SheetDialog() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so requireBinding only works while the
     * view exists.
     */
    private var binding: NestedCardComposeBinding? = null
    /**
     * Assigned in onCreate, which runs before onCreateView, so it is ready when MainView first
     * composes and reads userState.
     */
    private lateinit var authRepository: AuthRepository

    /**
     * Scoped to the host activity, so this sheet shares the invitation and error flows with any
     * other fragment of that activity. The factory lambda runs only when no instance exists yet,
     * on first access, which must happen while the fragment is attached to an activity.
     */
    private val viewModel: CollaborativeSubjectCommitViewModel2 by activityViewModels {
        CollaborativeSubjectCommitViewModelFactory2(
            requireActivity().application,
            (activity?.application as MyApplication).createDataSource(),
            (activity?.application as MyApplication).collaborativeRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authRepository =
            (activity?.application as MyApplication).createDataSource()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog attaches the returned root itself.
        binding = NestedCardComposeBinding.inflate(inflater, container, false).apply {
            // Resolved once and used as the content tint, and onCreateDialog resolves the same
            // attribute for the navigation bar so both match.
            val colorBg = ThemeUtils.resolveThemeAttribute(
                inflater.context,
                R.attr.colorBackgroundFloating
            )

            content.setBackgroundTintColor(colorBg)
            card.apply {
                // Fill and stroke get the same colour, so the border blends into the card.
                setCardBackgroundColor(strokeColor())
                strokeColor = strokeColor()
            }
        }
        // Runs after binding is assigned, so requireBinding cannot fail here.
        requireBinding().composeView.setContent {
            AppTheme {
                MainView()
            }
        }

        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to stop it holding
        // destroyed views.
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            val fragmentContext = this@CollaborativeTimetableHandleInvitationBottomSheetFragment.context
            // window is null until the dialog has a window, and context is null once detached; the
            // colour is only set when both exist.
            if (window != null && fragmentContext != null) {
                window?.navigationBarColor = ThemeUtils.resolveThemeAttribute(
                    fragmentContext,
                    R.attr.colorBackgroundFloating
                )
            }
        }
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): NestedCardComposeBinding {
        return binding!!
    }

    /**
     * Runs in the fragment's lifecycleScope, so the coroutine is cancelled when the fragment is
     * destroyed.
     */
    private fun acceptInvitation() = lifecycleScope.launch {
        createProgressDialog(R.string.progress_join_dialog_title).run {
            show()
            // The finally block closes the progress dialog even if fetchTimetable throws or is
            // cancelled. The try expression yields fetchTimetable's result, where null means
            // success. For example, ERROR_INVITE_EXPIRED shows the expired toast and leaves the
            // sheet open, while any unlisted code falls to the generic message.
            try { viewModel.fetchTimetable() } finally { dismiss() }.let {
                when (it) {
                    null -> {
                        // The qualified this is required: inside run the receiver is the
                        // MaterialDialog, and a bare dismiss would close the progress dialog
                        // instead of the sheet.
                        this@CollaborativeTimetableHandleInvitationBottomSheetFragment.dismiss()
                    }

                    ErrorCode.ERROR_ALREADY_TIMETABLE_MEMBER -> {
                        showToast(R.string.error_already_timetable_member)
                    }

                    ErrorCode.ERROR_INVITE_EXPIRED -> {
                        showToast(R.string.error_invite_expired)
                    }

                    else -> {
                        showToast(R.string.error_cannot_join_timetable)
                    }
                }
            }
        }
    }

    /**
     * Returns the dialog unshown; callers call show themselves and must dismiss it.
     */
    private fun createProgressDialog(@StringRes message: Int): MaterialDialog {
        return MaterialDialog(requireContext())
            .customView(R.layout.dialog_progress, scrollable = true)
            .apply {
                cornerRadius(res = R.dimen.dialog_corner_radius)
                // label must exist in dialog_progress, or this lookup fails when the dialog
                // is built.
                findViewById<TextView>(R.id.label).setText(message)
            }
    }

    /**
     * Only the positive button removes anything. Because the dialog is cancelable, back or an
     * outside tap closes it with no effect.
     */
    private fun showRetryDialog() {
        DialogUtils.create(
            context = requireContext(),
            icon = R.drawable.undraw_remove,
            titleTextId = R.string.retry_title,
            contentTextId = R.string.retry_remove_invite_message,
            positiveButtonTextId = R.string.handle_invite_delete_button_label,
            onPositiveClickCallback = {
                lifecycleScope.launch {
                    createProgressDialog(R.string.retry_progress_remove_invite).run {
                        show()
                        // Same pattern as acceptInvitation: null closes the sheet, and any
                        // non-null code keeps it open and shows a toast.
                        try { viewModel.removeMember() } finally { dismiss() }.let {
                            when (it) {
                                null -> {
                                    this@CollaborativeTimetableHandleInvitationBottomSheetFragment.dismiss()
                                }

                                else -> {
                                    showToast(R.string.error_cannot_join_timetable)
                                }
                            }
                        }
                    }
                }
            },
            negativeButtonTextId = R.string.retry_negative_button_label,
            cancelable = true,
        ).show()
    }

    /**
     * Uses requireContext, so it must only be called while the fragment is attached.
     */
    private fun showToast(@StringRes message: Int) {
        Toast.makeText(requireContext(), getString(message), Toast.LENGTH_SHORT).show()
    }

    /**
     * launchWhenStarted suspends the block until the fragment is at least STARTED, then passes
     * invitationId to the view model.
     */
    fun removeInvitation(invitationId: String) = lifecycleScope.launchWhenStarted {
        viewModel.acceptInvitation(invitationId)
    }

    @Composable
    fun MainView() {
        // Each collectAsState subscribes for as long as MainView is composed, and any new value
        // from the three flows recomposes the view and re-runs the choice below.
        val currentUser by authRepository.userState.collectAsState()
        val invitationNullable by viewModel.invitation.collectAsState()
        val error by viewModel.errorFlow.collectAsState()

        // Animates the height change when switching views, for example from the 160dp loader to
        // the taller invitation layout.
        Column(modifier = Modifier.animateContentSize()) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_timetable_invite),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 48.dp)
                    .size(32.dp)
                    .align(Alignment.CenterHorizontally),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant)
            )

            Text(
                text = stringResource(R.string.handle_invite_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(top = 16.dp, bottom = 16.dp),
                color = textPrimaryColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = headerFontFamily,
                textAlign = TextAlign.Center
            )

            // Signed-out, loading, error, stale invitation or pending invitation
            when {
                currentUser == null -> SignInView()
                error == null && invitationNullable == null -> LoadingView()
                error != null -> ErrorView()
                invitationNullable?.status != CollaborativeTimetableInvite.Status.PENDING -> {
                    InvalidInvitationView(invitationNullable!!)
                }

                else -> HandleInvitationView(invitationNullable!!)
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    @Composable
    fun LoadingView() {
        // The fixed 160dp height matches the minimum height of the message views, keeping the
        // sheet size steady between states.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(modifier = Modifier.size(48.dp))
        }
    }

    @Composable
    fun HandleInvitationView(invitation: CollaborativeTimetableInvite) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The arguments are the inviter name, then the timetable name, in the order the string
            // resource's placeholders expect.
            Text(
                text = stringResource(
                    R.string.handle_invite_message,
                    invitation.inviterName,
                    invitation.timetableName
                ),
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 48.dp),
                textAlign = TextAlign.Center,
                style = dialogTextStyle().copy(fontSize = 16.sp)
            )

            // The two buttons are passed Top and Bottom positions as a stacked pair, while lone
            // buttons elsewhere use Single.
            ActionButton(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = stringResource(R.string.handle_invite_join_button_label),
                iconRes = R.drawable.ic_check,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                position = ItemPosition.Top,
                onClick = { acceptInvitation() }
            )

            // Declining goes through the confirmation dialog rather than removing at once.
            ActionButton(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = stringResource(R.string.handle_invite_delete_button_label),
                iconRes = R.drawable.ic_close,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                position = ItemPosition.Bottom,
                onClick = { showRetryDialog() }
            )
        }
    }

    @Composable
    fun InvalidInvitationView(invitation: CollaborativeTimetableInvite) {
        // The minimum height together with the text's weight(1f) lets the text take the spare
        // space, so the button sits at the bottom.
        Column(
            modifier = Modifier
                .defaultMinSize(minHeight = 160.dp)
        ) {
            Text(
                text = stringResource(
                    R.string.handle_invalid_invite_message,
                    invitation.inviterName,
                    invitation.timetableName
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 24.dp),
                textAlign = TextAlign.Center,
                style = dialogTextStyle().copy(fontSize = 16.sp)
            )

            // dismissAllowingStateLoss closes the sheet without throwing even if the host's state
            // has already been saved.
            ActionButton(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = stringResource(R.string.label_ok),
                iconRes = R.drawable.ic_close,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                position = ItemPosition.Single,
                onClick = { dismissAllowingStateLoss() }
            )
        }
    }

    @Composable
    fun ErrorView() {
        Column(
            modifier = Modifier
                .defaultMinSize(minHeight = 160.dp)
        ) {
            // The same generic message is shown whatever error value the view model reported.
            Text(
                text = stringResource(R.string.error_cannot_join_timetable),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 24.dp),
                textAlign = TextAlign.Center,
                style = dialogTextStyle().copy(fontSize = 16.sp)
            )

            ActionButton(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = stringResource(R.string.label_ok),
                iconRes = R.drawable.ic_close,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                position = ItemPosition.Single,
                onClick = { dismissAllowingStateLoss() }
            )
        }
    }

    @Composable
    fun SignInView() {
        Column(
            modifier = Modifier
                .defaultMinSize(minHeight = 160.dp)
        ) {
            Text(
                text = stringResource(R.string.must_login_to_join_timetable),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 24.dp),
                textAlign = TextAlign.Center,
                style = dialogTextStyle().copy(fontSize = 16.sp)
            )

            ActionButton(
                modifier = Modifier.padding(horizontal = 24.dp),
                text = stringResource(R.string.label_sign_in),
                iconRes = R.drawable.ic_login,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
                position = ItemPosition.Single,
                onClick = {
                    startActivity(Intent(requireContext(), AccountActivity::class.java))
                }
            )
        }
    }

    companion object
}
