/*
 * Builds the Compose pieces of a shared timetable's settings screen: a wide action button on the
 * error color, colored invitation buttons, a member list and a column of share buttons. The
 * fragment extension MembersView reads the view model's timetable, role map and profile map, plus
 * the signed-in user. Only when the timetable is a CollaborativeTimetable does it pass them to the
 * stateless MembersView, which puts owners first and draws one card per member. A member row shows
 * a spinner until its profile name arrives. Corner shapes are picked by position, so stacked cards
 * read as one grouped block.
 */
package app.timetable.views

import android.graphics.Color as AndroidColor
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import zalbevik.android.gradehelper.data.model.FirebaseUser as Member
import app.theme.primaryTextStyle
import typography.bodyTextStyle as secondaryTextStyle
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeTimetable
import zalbevik.android.gradehelper.presentation.commit.fragment.TimetableCommitFragment

/**
 * Draws one ellipsized, centered line of text on an error-colored card at least 56dp tall, and
 * sends clicks to onClick. The caller's modifier comes before the min height, style and click, so
 * outer size constraints set by the caller take effect first.
 */
@Composable
fun DestructiveButton(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit,
    shape: CornerRadii = CornerRadii.LARGE,
) {
  Row(
      modifier =
          modifier
              .defaultMinSize(minHeight = 56.dp)
              .cardCustomMaterialStyle(
                  cornerRadii = shape, color = MaterialTheme.colorScheme.error)
              .clickable(onClick = onClick)
              .padding(horizontal = 16.dp),
  ) {
    // The extra 16dp end padding, added to the row's 16dp on each side, moves the centered label
    // off the card's center. On a 360dp-wide button the text box spans 16dp to 328dp, so its
    // center sits at 172dp, not 180dp.
    Text(
        text = text,
        modifier =
            Modifier.weight(1f)
                .padding(vertical = 16.dp)
                .padding(end = 16.dp)
                .align(Alignment.CenterVertically),
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = primaryTextStyle().copy(color = MaterialTheme.colorScheme.onError),
    )
  }
}

/**
 * The icon is tinted with textColor, so icon and label always share one color. The default onClick
 * does nothing.
 */
@Composable
fun InvitationButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    background: Color,
    textColor: Color = Color.White,
    shape: CornerRadii = CornerRadii.SMALL,
    onClick: () -> Unit = {},
) {
  Row(
      modifier =
          modifier
              .fillMaxWidth()
              .defaultMinSize(minHeight = 60.dp)
              .cardCustomMaterialStyle(cornerRadii = shape, color = background)
              .clickable(onClick = onClick),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // The padding order is 8dp outside a 36dp box, then 6dp inside it, which leaves a 24dp drawn
    // icon.
    Image(
        imageVector = ImageVector.vectorResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier.padding(start = 8.dp).size(36.dp).padding(6.dp),
        colorFilter = ColorFilter.tint(textColor),
    )
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp),
        style = primaryTextStyle().copy(color = textColor),
    )
  }
}

/**
 * A spinner and the text share one Box and fade between each other. The two AnimatedVisibility
 * blocks use opposite conditions, so only one is visible at rest, though both can overlap while
 * the fade runs.
 */
@Composable
private fun LoadingTextContent(modifier: Modifier = Modifier, text: String, showLoadingText: Boolean) {
  Box(modifier.padding(end = 8.dp)) {
    AnimatedVisibility(showLoadingText, enter = fadeIn(), exit = fadeOut()) {
      // Placeholder shown while the text is loading
      CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    }
    AnimatedVisibility(
        !showLoadingText,
        modifier = Modifier.fillMaxWidth(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
      Text(text = text, modifier = Modifier.fillMaxWidth(), style = primaryTextStyle())
    }
  }
}

/**
 * LiveData is read with observeAsState and flows with collectAsState. The flows start as empty
 * maps, so the first composition draws no member rows until data arrives.
 */
@Composable
fun TimetableCommitFragment.MembersView(onInviteClick: () -> Unit) {
  val timetable = viewModel.getCurrentTimetableLive().observeAsState()
  val memberRoles = viewModel.getCollaborativeUsersFlow().collectAsState(initial = emptyMap())
  val memberUsernames = viewModel.getCollaborativeTimetablesFlow().collectAsState(initial = emptyMap())
  val user = authRepository.userState.collectAsState()
  // The value U() returns for the signed-in user is the key looked up in the role map. Ownership
  // needs a non-null key whose role is exactly "owner". With no user, both the invite row and the
  // remove buttons are hidden.
  val currentUserEmail = user.value?.uid
  val isCurrentUserOwner =
      currentUserEmail != null &&
          ((memberRoles.value ?: emptyMap())[currentUserEmail] == "owner")

  // Any other timetable value, including null, draws nothing.
  if (timetable.value is CollaborativeTimetable) {
    MembersView(
        modifier = Modifier.padding(horizontal = 12.dp),
        members = memberRoles.value ?: emptyMap(),
        background = Color(surface1),
        onDeleteUserClick = { id -> showDeleteTimetableDialog(id) },
        onInviteClick = onInviteClick,
        map = memberUsernames.value,
        showInvite = isCurrentUserOwner,
    )
  }
}

/**
 * members maps an id to its role string, and map maps the same id to its Member profile.
 * showInvite also decides whether remove buttons appear on non-owner rows.
 */
@Composable
fun MembersView(
    modifier: Modifier = Modifier,
    members: Map<String, String>,
    background: Color,
    onDeleteUserClick: (String) -> Unit,
    onInviteClick: () -> Unit,
    map: Map<String, Member> = emptyMap(),
    showInvite: Boolean,
) {
  Column(
      modifier = modifier,
      verticalArrangement = Arrangement.spacedBy(2.dp),
      horizontalAlignment = Alignment.Start,
  ) {
    // The two filter passes keep the map's key order within each group. For example, {a: editor,
    // b: owner, c: viewer} renders as b, a, c. Any role other than "owner" counts as a
    // collaborator.
    val owners = members.keys.filter { members[it] == "owner" }
    val collaborators = members.keys.filter { members[it] != "owner" }
    (owners + collaborators).forEachIndexed { index, id ->
      val userName = map[id]?.displayName
      val email = map[id]?.email
      val role = members[id]
      // The first row gets startLarge. The last row gets endLarge only when no invite row follows,
      // because the invite row takes that shape. With three members and showInvite false, the rows
      // get startLarge, small, endLarge. A lone member without invite keeps startLarge, because
      // the index 0 check runs first.
      Row(
          modifier =
              Modifier.fillMaxWidth()
                  .defaultMinSize(minHeight = 64.dp)
                  .cardCustomMaterialStyle(
                      cornerRadii =
                          if (index == 0) CornerRadii.START_LARGE
                          else if (!showInvite && index == members.keys.size - 1)
                              CornerRadii.END_LARGE
                          else CornerRadii.SMALL,
                      color = background,
                  ),
          verticalAlignment = Alignment.CenterVertically,
      ) {
        // 36dp less 5dp on each side leaves a 26dp icon.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.profile),
            contentDescription = null,
            modifier = Modifier.padding(start = 8.dp).size(36.dp).padding(5.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
        Column(
            modifier = Modifier.weight(1f).padding(vertical = 16.dp).padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
          // A missing profile or a null name both show the spinner. The email line stays hidden
          // until the profile supplies an email.
          LoadingTextContent(text = userName ?: "", showLoadingText = userName == null)
          AnimatedVisibility(email != null) {
            Text(text = email ?: "", style = secondaryTextStyle())
          }
        }
        // Only an owner viewer sees this button, and never on an owner's row. It passes that row's
        // id to onDeleteUserClick.
        if (showInvite && role != "owner") {
          // The clip comes before clickable so the ripple is circular. The 48dp touch target with
          // 12dp inner padding draws a 24dp icon.
          Image(
              imageVector = ImageVector.vectorResource(id = R.drawable.ic_remove),
              contentDescription = null,
              modifier =
                  Modifier.padding(end = 4.dp)
                      .size(48.dp)
                      .clip(CircleShape)
                      .clickable { onDeleteUserClick(id) }
                      .padding(12.dp),
              colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
          )
        }
      }
    }

    // The invite row always comes last with endLarge corners, on the surface color rather than the
    // passed background.
    if (showInvite) {
      Row(
          modifier =
              Modifier.padding(top = 0.dp)
                  .fillMaxWidth()
                  .defaultMinSize(minHeight = 60.dp)
                  .cardCustomMaterialStyle(
                      cornerRadii = CornerRadii.END_LARGE,
                      color = MaterialTheme.colorScheme.surface,
                  )
                  .clickable { onInviteClick() },
          verticalAlignment = Alignment.CenterVertically,
      ) {
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_social_person_add_fill),
            contentDescription = null,
            modifier = Modifier.padding(start = 8.dp).size(36.dp).padding(5.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.primary),
        )
        Text(
            text = stringResource(id = R.string.join_invite),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp),
            style = primaryTextStyle().copy(color = MaterialTheme.colorScheme.primary),
        )
      }
    }
  }
}

/**
 * Stacks four invitation buttons with 2dp gaps. The first uses startLarge, the last endLarge and
 * the middle two the small default, so they form one rounded group. Each callback goes straight to
 * its button, and the caller decides what each one does.
 */
@Composable
fun ShareView(
    onWhatsAppInvitationClick: () -> Unit,
    onSMSInvitationClick: () -> Unit,
    onEmailInvitationClick: () -> Unit,
    onChooserInvitationClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
  Column(
      modifier = modifier,
      verticalArrangement = Arrangement.spacedBy(2.dp),
      horizontalAlignment = Alignment.Start,
  ) {
    // Each background comes from a hex string parsed by the platform color parser on every
    // composition.
    InvitationButton(
        text = stringResource(id = R.string.append_from_whatsapp),
        iconRes = R.drawable.baseline_whatsapp_24,
        background = Color(AndroidColor.parseColor("#7ab871")),
        shape = CornerRadii.START_LARGE,
        onClick = onWhatsAppInvitationClick,
    )

    InvitationButton(
        text = stringResource(id = R.string.sms),
        iconRes = R.drawable.ic_action_send,
        background = Color(AndroidColor.parseColor("#7ea8cd")),
        onClick = onSMSInvitationClick,
    )

    InvitationButton(
        text = stringResource(id = R.string.send_email),
        iconRes = R.drawable.ic_email_envelope,
        background = Color(AndroidColor.parseColor("#5581b0")),
        onClick = onEmailInvitationClick,
    )

    InvitationButton(
        text = stringResource(id = R.string.other),
        iconRes = R.drawable.ic_action_share_all_directions,
        background = Color(AndroidColor.parseColor("#48545a")),
        shape = CornerRadii.END_LARGE,
        onClick = onChooserInvitationClick,
    )
  }
}
