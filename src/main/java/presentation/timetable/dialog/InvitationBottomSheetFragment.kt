/*
 * Shows a bottom sheet that invites people to a collaborative timetable and offers four ways to
 * pass on the invitation code: copy, share, share as a QR code, or email. The host first calls
 * loadTimetable with an id, which is stored in the view model once the fragment reaches the
 * created state. Each action then starts a coroutine that shows a progress dialog, asks the same
 * view model for a code, and hands the code to CollaborativeInvitations. If the code is null, the
 * user sees an error toast instead.
 */
package presentation.timetable.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.dialog.SheetDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import components.InvitationManagerActions
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import app.databinding.NestedCardComposeBinding
import view.extensions.setBackgroundTintColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.collaborative.CollaborativeInvitations
import theme.AppTheme
import theme.appFontFamily
import theme.primaryTextColor
import typography.bodyTextStyle
import app.livedata.ThemeUtils.resolveThemeAttribute
import app.billing.CollaborativeTimetableViewModel
import app.billing.CollaborativeTimetableViewModelFactory

class InvitationBottomSheetFragment : SheetDialog() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, and is cleared
     * afterwards so the fragment does not keep a destroyed view alive.
     */
    private var _binding: NestedCardComposeBinding? = null

    /**
     * Throws if it is read outside that window, so use it only while the view exists.
     */
    private val binding
        get() = _binding!!

    /**
     * Created lazily on first access, which reads the activity's application, so it can only be
     * reached while the fragment is attached.
     */
    private val viewModel by viewModels<CollaborativeTimetableViewModel> {
        CollaborativeTimetableViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).collaborativeRepository,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)
        binding.content.setBackgroundTintColor(resolveThemeAttribute(inflater.context, R.attr.colorSurface))

        // Both the fill and the border come from the same strokeColor() call, so the card's
        // outline matches its background.
        binding.card.setCardBackgroundColor(strokeColor())
        binding.card.strokeColor = strokeColor()

        // The Compose content runs inside AppTheme, so the MaterialTheme colors and the theme
        // helpers used in MainView resolve against the app theme.
        binding.composeView.setContent {
            AppTheme {
                MainView()
            }
        }

        return binding.root
    }

    /**
     * launchWhenCreated holds the call until the lifecycle is at least CREATED, so it can be
     * called right after the fragment is constructed; the returned Job lets the caller wait for
     * the id to be set or cancel it.
     */
    fun loadTimetable(timetableId: String): Job {
        return lifecycleScope.launchWhenCreated {
            viewModel.setTimetableId(timetableId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    /**
     * The sheet window's navigation bar gets the same surface color as the content; if there is no
     * window or context yet, this step is skipped and the default stays.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val context = this.context
        if (window != null && context != null) {
            window.navigationBarColor = resolveThemeAttribute(context, R.attr.colorSurface)
        }
        return dialog
    }

    @Composable
    fun MainView() {
        // The column aligns children to the start, so the icon centers itself and the title fills
        // the width to center its text.
        Column(
            modifier = Modifier.padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_account_multiple),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 48.dp)
                    .size(32.dp)
                    .align(Alignment.CenterHorizontally),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary)
            )
            Text(
                text = stringResource(R.string.label_invitation_sheet_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .padding(top = 16.dp, bottom = 16.dp),
                color = primaryTextColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.label_invitation_sheet_message),
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 32.dp),
                textAlign = TextAlign.Center,
                style = bodyTextStyle().copy(
                    fontSize = 16.sp,
                ),
            )
            // Each callback runs in lifecycleScope, so a pending fetch is cancelled if the
            // fragment's lifecycle is destroyed.
            InvitationManagerActions(
                onCopy = {
                    lifecycleScope.launch {
                        // A null code falls through the elvis operator to the shared error toast;
                        // the same pattern repeats for the three actions below.
                        awaitInvitationCode()?.let { code ->
                            CollaborativeInvitations.copyToClipboard(
                                requireContext(),
                                code
                            )
                        } ?: showToast(R.string.message_error)
                    }
                },
                onShare = {
                    lifecycleScope.launch {
                        awaitInvitationCode()?.let { code ->
                            CollaborativeInvitations.shareInvitation(
                                requireContext(),
                                code
                            )
                        } ?: showToast(R.string.message_error)
                    }
                },
                onShareQr = {
                    lifecycleScope.launch {
                        awaitInvitationCode()?.let { code ->
                            CollaborativeInvitations.shareQr(
                                requireContext(),
                                code
                            )
                        } ?: showToast(R.string.message_error)
                    }
                },
                onEmail = {
                    lifecycleScope.launch {
                        awaitInvitationCode()?.let { code ->
                            CollaborativeInvitations.sendInvitationByEmail(
                                requireContext(),
                                code
                            )
                        } ?: showToast(R.string.message_error)
                    }
                },
                modifier = Modifier.padding(horizontal = 24.dp)
            )
        }
    }

    /**
     * Uses requireContext, so call it only while the fragment is attached.
     */
    private fun showToast(@StringRes messageRes: Int) {
        Toast.makeText(requireContext(), getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    // Shows a progress dialog while the invitation code is being fetched
    private suspend fun awaitInvitationCode(): String? {
        // Built anew on every call, so tapping several actions can stack several progress dialogs.
        val dialog = MaterialDialog(requireContext())
            .customView(
                viewRes = R.layout.dialog_progress,
                scrollable = true
            )
        dialog.cornerRadius(res = R.dimen.dialog_corner_radius)
        // The label lives in the custom dialog_progress layout, so it can only be found after
        // customView has inflated it.
        dialog.findViewById<TextView>(R.id.label).text = getString(R.string.label_loading)

        // Shown before the suspending fetch so the loading indicator covers the whole wait, then
        // dismissed however the wait ends.
        dialog.show()
        // Because the fetch has no catch, an exception dismisses the dialog and then escapes into
        // the launching coroutine instead of becoming null, so no error toast is shown in that
        // case.
        val code = try {
            viewModel.loadTimetable()
        } finally {
            dialog.dismiss()
        }
        return code
    }
}
