/*
 * Builds the cloud sync settings block as Compose extensions on CloudSyncPreferenceFragment, so it
 * can read that fragment's view models, repository and helper methods. SyncSection reads sign-in,
 * sync access, sync enabled and pending upload state, and recomposes when any of them changes. It
 * then draws, in order: an optional upsell card, the main sync card with its switch, a footer and
 * a fading upload card. The upsell and main cards share complementary corner shapes and a 2dp gap,
 * so together they read as one grouped card. UploadToCloudSyncSection supplies the upload card,
 * and both functions share the gradient icon background defined at the end.
 */
package settings.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle
import zalbevik.android.gradehelper.BillingHost
import R8.CloudSyncPreferenceFragment
import theme.rippleColor
import zalbevik.android.gradehelper.R

@Composable
fun CloudSyncPreferenceFragment.SyncSection(modifier: Modifier = Modifier) {
    // observeAsState(false) yields false until the LiveData emits, so on first composition the
    // switch shows off and the upload card stays hidden.
    val isUploadPending by authViewModel.isUploadPending().observeAsState(false)
    val isSyncEnabled by authViewModel.isSyncEnabled().observeAsState(false)
    // With no initial value, user is null until the repository emits, so the section briefly
    // counts as signed out and shows the sign-in upsell.
    val user by authRepo.userLiveData.observeAsState()
    // transferState is used directly as a Boolean condition below; it alone decides whether the
    // signed-in user can enable sync.
    val hasSyncAccess by syncViewModel.transferState.collectAsState()

    val isConnected = user != null

    // The upsell card appears only while the user is signed out or lacks access; once both hold it
    // is skipped and the main card below switches to fully rounded corners.
    if (!isConnected || !hasSyncAccess) {
        ConstraintLayout(
            modifier = modifier
                .fillMaxWidth()
                .cardCustomMaterialStyle(CornerRadii.START_LARGE, cardColor())
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = rippleColor()),
                    onClick = {
                        if (!isConnected) {
                            // Being signed out takes precedence, so a signed-out user is sent to
                            // the account screen and never sees the billing sheet.
                            openAccountScreen()
                        } else {
                            // as? gives null when the hosting activity is not a BillingHost, and
                            // the click then does nothing.
                            val host = requireActivity() as? BillingHost
                            host?.showInfoSheet()
                        }
                    }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            val (icon, title) = createRefs()

            // The text uses the same precedence as the click handler, so the message always
            // matches what tapping does.
            val text = if (!isConnected) stringResource(R.string.sync_sign_in_upsell) else stringResource(R.string.sync_premium_upsell)
            Text(
                text = text,
                style = titleTextStyle(),
                modifier = Modifier.constrainAs(title) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    // With fillToConstraints the title takes the space between the parent start
                    // and the icon, wrapping long text instead of running under it.
                    end.linkTo(icon.start, margin = 16.dp)
                    width = Dimension.fillToConstraints
                }
            )
            // The background is applied before the padding, so the gradient fills the whole 36dp
            // square while the glyph is inset by 9dp on each side, leaving 36 - 2 × 9 = 18dp for
            // it.
            Image(
                imageVector = ImageVector.vectorResource(if (!isConnected) R.drawable.ic_account_circle else R.drawable.ic_star),
                contentDescription = null,
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary),
                modifier = Modifier
                    .background(linearGradient, RoundedCornerShape(12.dp))
                    .constrainAs(icon) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                        width = Dimension.value(36.dp)
                        height = Dimension.value(36.dp)
                    }
                    .padding(9.dp)
            )
        }
        // This 2dp gap separates the START_LARGE upsell card from the END_LARGE main card below
        // it.
        Spacer(modifier = Modifier.height(2.dp))
    }

    // The caller's modifier is reused for this card, the footer and the upload card, so whatever
    // it adds applies to each of them separately.
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .cardCustomMaterialStyle(
                if (isConnected && hasSyncAccess) CornerRadii.LARGE else CornerRadii.END_LARGE,
                cardColor()
            )
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The title and summary sit between the switch on the left and the icon on the right.
        val (title, summary, icon, switch) = createRefs()

        Text(
            text = stringResource(R.string.sync_title),
            style = titleTextStyle(),
            modifier = Modifier.constrainAs(title) {
                top.linkTo(parent.top)
                start.linkTo(switch.end, margin = 16.dp)
                end.linkTo(icon.start, margin = 16.dp)
                width = Dimension.fillToConstraints
            }
        )
        Text(
            text = stringResource(
                when {
                    // A pending upload outranks every other state; for example, a signed-out user
                    // with a pending upload sees the upload-pending summary and not the signed-out
                    // one.
                    isUploadPending -> R.string.sync_summary_upload_pending
                    !isConnected -> R.string.sync_summary_signed_out
                    !hasSyncAccess -> R.string.sync_summary_no_access
                    else -> R.string.sync_summary_ready
                }
            ),
            style = summaryTextStyle(),
            modifier = Modifier.constrainAs(summary) {
                top.linkTo(title.bottom, margin = 2.dp)
                start.linkTo(switch.end, margin = 16.dp)
                end.linkTo(icon.start, margin = 16.dp)
                bottom.linkTo(parent.bottom)
                width = Dimension.fillToConstraints
            }
        )
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_cloud_sync),
            contentDescription = null,
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary),
            modifier = Modifier
                .background(linearGradient, RoundedCornerShape(12.dp))
                .constrainAs(icon) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                    width = Dimension.value(36.dp)
                    height = Dimension.value(36.dp)
                }
                .padding(9.dp)
        )
        // The switch is only enabled when signed in with access, but it still reflects
        // isSyncEnabled while disabled. A toggle calls setSyncEnabled with the new value, and the
        // displayed state changes only after the isSyncEnabled LiveData emits again.
        Switch(
            checked = isSyncEnabled,
            onCheckedChange = { setSyncEnabled(it) },
            enabled = isConnected && hasSyncAccess,
            modifier = Modifier.constrainAs(switch) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                width = Dimension.fillToConstraints
            }
        )

        // A packed chain keeps title and summary together and centres the pair vertically, with
        // the 2dp margin set on the summary's top link as the only gap between them.
        createVerticalChain(title, summary, chainStyle = ChainStyle.Packed)
    }

    Text(
        text = stringResource(R.string.sync_footer),
        style = summaryTextStyle(),
        modifier = modifier
            .padding(horizontal = 8.dp)
            .padding(top = 12.dp)
    )
    // This 36dp gap comes before the upload card and stays even while that card is hidden.
    Spacer(modifier = Modifier.height(36.dp))

    // The upload card fades in and out over 300ms, following isUploadPending, so it disappears on
    // its own once the pending flag clears.
    AnimatedVisibility(
        visible = isUploadPending,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300))
    ) {
        UploadToCloudSyncSection(modifier = modifier)
    }
}

@Composable
fun CloudSyncPreferenceFragment.UploadToCloudSyncSection(modifier: Modifier = Modifier) {
    // The Column keeps the upload card and its footer in one child, so AnimatedVisibility fades
    // them in and out together.
    Column {
        // This card always uses LARGE corners because it stands alone, and each tap calls
        // runSyncMigration.
        ConstraintLayout(
            modifier = modifier
                .fillMaxWidth()
                .cardCustomMaterialStyle(CornerRadii.LARGE, cardColor())
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = rippleColor()),
                    onClick = { runSyncMigration() }
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            val (icon, title) = createRefs()

            Text(
                text = stringResource(R.string.sync_upload_title),
                style = titleTextStyle(),
                modifier = Modifier.constrainAs(title) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(icon.start, margin = 16.dp)
                    width = Dimension.fillToConstraints
                }
            )
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_cloud_upload),
                contentDescription = null,
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary),
                modifier = Modifier
                    .background(linearGradient, RoundedCornerShape(12.dp))
                    .constrainAs(icon) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                        width = Dimension.value(36.dp)
                        height = Dimension.value(36.dp)
                    }
                    .padding(9.dp)
            )
        }
        Text(
            text = stringResource(R.string.sync_upload_footer),
            style = summaryTextStyle(),
            modifier = modifier
                .padding(horizontal = 8.dp)
                .padding(top = 12.dp)
        )
    }
}

// Icon background: the primary color blended towards black (dark theme) or white (light theme)
private val linearGradient: Brush
    /**
     * The theme is taken from isSystemInDarkTheme, and the brush is rebuilt on every read. In dark
     * theme the gradient runs from primary at 20% alpha to the darkened primary at 25%.
     */
    @Composable get() = if (isSystemInDarkTheme()) {
        Brush.horizontalGradient(
            listOf(
                MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                lerp(MaterialTheme.colorScheme.primary, Color.Black, 0.5f).copy(alpha = 0.25f)
            )
        )
    } else {
        // In light theme the order is reversed: the lightened primary at 25% alpha comes first,
        // then primary at 20%.
        Brush.horizontalGradient(
            listOf(
                lerp(MaterialTheme.colorScheme.primary, Color.White, 0.5f).copy(alpha = 0.25f),
                MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
            )
        )
    }
