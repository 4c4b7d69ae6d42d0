/*
 * Drives the Compose account screen through its semantics tree rather than a Compose test rule. It
 * collects the nodes from the root owner, finds text, and clicks the nearest clickable ancestor.
 * Sign-in is completed by handing the activity a faked result. The test then restores purchases
 * and signs out, checking the shown texts and the authentication repository after each step.
 */
package zalbevik.android.gradehelper.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.idleUntil
import zalbevik.android.gradehelper.startApp
import zalbevik.android.gradehelper.googleAccount
import java.time.Duration

/**
 * Signing in with Google shows the account page with the account's e-mail; signing out brings back the sign-in
 * page; restoring purchases (no store here) leaves the unpaid user unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AccountScreenTest {
    /**
     * Each of the four rounds sleeps 20 ms of real time, so background threads can post their
     * results. It then advances the main looper by one second, which runs tasks delayed up to that
     * long.
     */
    private fun idle() = repeat(4) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /** The Compose nodes of the screen, depth first. */
    private fun nodes(activity: AccountActivity): List<SemanticsNode> {
        // The first child of the compose view is cast to RootForTest to reach its semantics owner.
        // The unmerged tree keeps each text node separate instead of folding it into its parent.
        val root = (activity.binding.composeView.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        // Depth first, each node comes before its children.
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
        return walk(root)
    }

    /**
     * Nodes without a Text property add nothing; a node with several text parts adds each one.
     */
    private fun texts(activity: AccountActivity) =
        nodes(activity).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun click(activity: AccountActivity, text: String) {
        // The label must match exactly; first throws if no node carries the text.
        val label = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        // Labels often sit inside a clickable parent, so the search climbs toward the root until a
        // node has OnClick. At the root the sequence ends, and first throws.
        val node = generateSequence(label) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        // The click action is invoked directly rather than through a touch event.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun signInShowsTheAccountAndSignOutClearsIt() {
        startApp()
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // Waits until the compose content is attached and the sign-in title is shown.
        idleUntil { activity.binding.composeView.childCount > 0 && texts(activity).contains(activity.getString(R.string.account_sign_in_title)) }
        assertTrue(texts(activity).contains(activity.getString(R.string.account_sign_in_title)))

        // The Google sign-in screen hands back the chosen account, as Play services would
        click(activity, activity.getString(R.string.continue_with_google))
        // The sign-in request is answered with RESULT_OK and a Google account in the
        // "googleSignInAccount" extra, built by googleAccount.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", googleAccount("ann@example.com")))
        idleUntil { texts(activity).contains("ann@example.com") }
        assertEquals("ann@example.com", activity.authRepo.userState.value?.email)
        assertTrue(texts(activity).contains("ann@example.com"))

        activity.restorePurchases()
        idle()
        // With no store to restore from, the transfer state stays false.
        assertFalse(activity.purchaseViewModel.transferState.value)

        click(activity, activity.getString(R.string.sign_out))
        idleUntil { texts(activity).contains(activity.getString(R.string.account_sign_in_title)) }
        // Signing out clears the user state to null.
        assertEquals(null, activity.authRepo.userState.value)
        assertFalse(texts(activity).contains("ann@example.com"))
        assertTrue(texts(activity).contains(activity.getString(R.string.account_sign_in_title)))
    }
}
