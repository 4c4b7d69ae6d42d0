package account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import settings.view.SignInView
import settings.view.SignOutButton
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.settings.AccountActivity

/**
 * The account screen's two pages (missing from the first commit; AccountActivity's NavHost names them).
 * The log-in page is the sign-in view of settings.view.
 */
@Composable
fun LogInScreen(activity: AccountActivity) = activity.SignInView()

/** The signed-in user's page: the account's e-mail, restore purchases and sign out. */
@Composable
fun UserScreen(activity: AccountActivity) {
    val user = activity.authRepo.userState.collectAsState().value
    Column(
        modifier = Modifier
            .padding(top = activity.getTopBarHeight() + activity.statusBarSize + 8.dp)
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = user?.email ?: user?.uid.orEmpty(),
            modifier = Modifier.padding(vertical = 24.dp),
            style = MaterialTheme.typography.titleLarge
        )
        TextButton(onClick = { activity.restorePurchases() }) {
            Text(stringResource(R.string.premium_restore))
        }
        with(activity) { SignOutButton(Modifier.fillMaxWidth()) { signOut() } }
    }
}
