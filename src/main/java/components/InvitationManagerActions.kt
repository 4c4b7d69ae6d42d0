package components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import zalbevik.android.gradehelper.R

/**
 * The invitation sheet's actions (written from its caller): one button each to copy the invitation, share it,
 * share it as a QR code and send it by e-mail.
 */
@Composable
fun InvitationManagerActions(
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onShareQr: () -> Unit,
    onEmail: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        listOf(
            R.string.invite_copy to onCopy,
            R.string.invite_share to onShare,
            R.string.invite_qr to onShareQr,
            R.string.invite_email to onEmail,
        ).forEach { (label, action) ->
            OutlinedButton(onClick = action, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Text(stringResource(label))
            }
        }
    }
}
