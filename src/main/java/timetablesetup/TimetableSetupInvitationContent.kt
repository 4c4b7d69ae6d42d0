package timetablesetup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.primaryTextColor
import typography.bodyTextStyle
import zalbevik.android.gradehelper.R

/**
 * The setup wizard's invitation step (written from its caller): a title, a line of text, and one button each to
 * send the invitation by WhatsApp, by message, by e-mail, or through any app.
 */
@Composable
fun TimetableSetupInvitationContent(
    onWhatsApp: () -> Unit,
    onMessage: () -> Unit,
    onEmail: () -> Unit,
    onShare: () -> Unit,
) {
    Column(modifier = Modifier.padding(24.dp)) {
        Text(stringResource(R.string.label_invitation_sheet_title), color = primaryTextColor())
        Text(stringResource(R.string.label_invitation_sheet_message), style = bodyTextStyle(),
            modifier = Modifier.padding(vertical = 16.dp))
        listOf(
            R.string.invite_whatsapp to onWhatsApp,
            R.string.invite_message to onMessage,
            R.string.invite_email to onEmail,
            R.string.invite_share to onShare,
        ).forEach { (label, action) ->
            OutlinedButton(onClick = action, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Text(stringResource(label))
            }
        }
    }
}
