/*
 * Builds the Compose sign-in screen for AccountActivity and picks a layout from the window's width
 * size class. SignInView sends medium and expanded widths to a two-pane layout and all other
 * widths to a single-pane one, which also receives the height size class. Both layouts show the
 * same title, message and Apple and Google buttons. The button clicks call the activity's
 * signInWithApple and signInWithGoogle. Both layouts offset their top by getTopBarHeight() plus
 * statusBarSize plus 8dp, and they place items with ConstraintLayout refs, a guideline and a
 * packed vertical chain.
 */
package settings.view

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import components.ResourceImage
import zalbevik.android.gradehelper.settings.AccountActivity
import windowsize.WindowSizeClass as SizeClass
import app.livedata.ThemeUtils.resolveThemeAttribute as colorFromAttribute
import zalbevik.android.gradehelper.R

@Composable
fun AccountActivity.SignInView() {
  // Only MEDIUM and EXPANDED go two-pane, so COMPACT and any other width class fall through to the
  // single-pane branch.
  when (widthSizeClass) {
    SizeClass.MEDIUM, SizeClass.EXPANDED -> {
      TwoPaneSignInView()
    }

    else -> {
      SinglePaneSignInView(heightSizeClass)
    }
  }
}

/**
 * Stacks an optional logo above a content block, split at a horizontal guideline whose position
 * depends on heightSizeClass.
 */
@Composable
fun AccountActivity.SinglePaneSignInView(heightSizeClass: SizeClass) {
  // Only this layout pads for the bottom navigation bar inset, so the lowest button is not drawn
  // under the bar.
  ConstraintLayout(
    modifier = Modifier
      .padding(
        top = getTopBarHeight() + statusBarSize + 8.dp,
      )
      .fillMaxSize()
      .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom))
      .padding(horizontal = 32.dp),
  ) {
    val (logo, content) = createRefs()
    // On compact heights the logo is hidden and the content starts at the top
    val guideline = createGuidelineFromTop(
      when (heightSizeClass) {
        // With 0.5 on a 700dp-tall area the guideline sits 350dp down, giving the logo the top
        // half. With 0 the content block spans the full height.
        SizeClass.COMPACT -> 0f
        else -> 0.5f
      }
    )

    // The logo is skipped on compact heights because its constraints need space between the top
    // margin of 16dp and the guideline margin of 24dp, and a guideline at 0 leaves none.
    if (heightSizeClass != SizeClass.COMPACT) {
      ResourceImage(
        R.drawable.account_logo,
        modifier = Modifier
          .constrainAs(logo) {
            top.linkTo(parent.top, margin = 16.dp)
            start.linkTo(parent.start, margin = 16.dp)
            end.linkTo(parent.end, margin = 16.dp)
            bottom.linkTo(guideline, margin = 24.dp)
            // Filling the constraints lets the logo take whatever box lies between the parent
            // edges and the guideline, and ContentScale.Fit keeps its aspect ratio inside that
            // box.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
          }
          .padding(bottom = 16.dp),
        contentScale = ContentScale.Fit,
      )
    }

    // This nested layout occupies the area from the guideline to the bottom, so its chain bias
    // below is measured within that area only.
    ConstraintLayout(
      modifier = Modifier
        .scrollable(rememberScrollState(), Orientation.Vertical)
        .constrainAs(content) {
          top.linkTo(guideline)
          bottom.linkTo(parent.bottom)
          start.linkTo(parent.start)
          end.linkTo(parent.end)
          width = Dimension.fillToConstraints
          height = Dimension.fillToConstraints
        },
    ) {
      val (title, subtitle, appleButton, googleButton) = createRefs()

      Text(
        text = stringResource(R.string.account_sign_in_title),
        modifier = Modifier
          .constrainAs(title) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.fillToConstraints
          }
          .padding(bottom = 16.dp),
        color = Color(colorFromAttribute(LocalContext.current, R.attr.colorTextPrimary)),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleLarge,
      )
      Text(
        text = stringResource(R.string.account_sign_in_message),
        modifier = Modifier
          .constrainAs(subtitle) {
            top.linkTo(title.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.fillToConstraints
          }
          .padding(bottom = 48.dp),
        color = Color(colorFromAttribute(LocalContext.current, R.attr.colorTextSecondary)),
        textAlign = TextAlign.Center,
        lineHeight = 24.sp,
        style = MaterialTheme.typography.bodyLarge,
      )
      // Both buttons declare the same top and bottom links, and the vertical chain below replaces
      // those vertical links to place the Apple button above the Google one.
      AppleSignInButton(
        onClick = { signInWithApple() },
        modifier = Modifier
          .constrainAs(appleButton) {
            top.linkTo(subtitle.bottom)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            width = Dimension.fillToConstraints
          }
          .padding(bottom = 8.dp),
      )
      GoogleSignInButton(
        onClick = { signInWithGoogle() },
        modifier = Modifier
          .constrainAs(googleButton) {
            top.linkTo(subtitle.bottom)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            width = Dimension.fillToConstraints
          }
          .padding(bottom = 32.dp),
      )

      // A packed bias of 0 pins the group to the top of the content area, just under the logo. On
      // compact heights the bias of 0.5 centres the group vertically, because there the area spans
      // the whole screen.
      createVerticalChain(
        title,
        subtitle,
        appleButton,
        googleButton,
        chainStyle = ChainStyle.Packed(
          when (heightSizeClass) {
            SizeClass.COMPACT -> 0.5f
            else -> 0f
          }
        ),
      )
    }
  }
}

/**
 * Places the logo in the start half of the screen and a fixed-width column of text and buttons in
 * the end half, both under the top bar offset.
 */
@Composable
fun AccountActivity.TwoPaneSignInView() {
  val scrollState = rememberScrollState()

  ConstraintLayout(
    modifier = Modifier
      .padding(
        top = getTopBarHeight() + statusBarSize + 8.dp,
      )
      .fillMaxSize()
      .padding(horizontal = 32.dp)
      .scrollable(scrollState, Orientation.Vertical),
  ) {
    val (logo, title, subtitle, appleButton, googleButton) = createRefs()
    // Logo on the start half, text and buttons on the end half
    val guideline = createGuidelineFromStart(0.5f)

    // The logo is 240dp wide and centred between the parent start and the guideline, less the 16dp
    // end margin. Its height stretches from the parent top to 24dp above the bottom.
    ResourceImage(
      R.drawable.account_logo,
      modifier = Modifier
        .heightIn(max = Dp.Infinity)
        .constrainAs(logo) {
          top.linkTo(parent.top, margin = 0.dp)
          start.linkTo(parent.start)
          bottom.linkTo(parent.bottom, margin = 24.dp)
          end.linkTo(guideline, margin = 16.dp)
          width = Dimension.value(240.dp)
          height = Dimension.fillToConstraints
        },
      contentScale = ContentScale.Fit,
    )
    Text(
      text = stringResource(R.string.account_sign_in_title),
      modifier = Modifier
        .constrainAs(title) {
          top.linkTo(parent.top)
          start.linkTo(guideline)
          end.linkTo(parent.end, margin = 16.dp)
          // The title is fixed at 320dp and centred between the guideline and the parent end, less
          // 16dp. The subtitle and buttons link to the title's start and end, so the whole column
          // shares this width.
          width = Dimension.value(320.dp)
        }
        .padding(bottom = 16.dp),
      color = Color(colorFromAttribute(LocalContext.current, R.attr.colorTextPrimary)),
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.titleLarge,
    )
    Text(
      text = stringResource(R.string.account_sign_in_message),
      modifier = Modifier
        .constrainAs(subtitle) {
          // This 16dp margin adds to the title's own 16dp bottom padding, so the gap here is
          // larger than in the single-pane layout.
          top.linkTo(title.bottom, margin = 16.dp)
          start.linkTo(title.start)
          end.linkTo(title.end)
          width = Dimension.fillToConstraints
        }
        .padding(bottom = 48.dp),
      color = Color(colorFromAttribute(LocalContext.current, R.attr.colorTextSecondary)),
      textAlign = TextAlign.Center,
      lineHeight = 24.sp,
      style = MaterialTheme.typography.bodyLarge,
    )
    AppleSignInButton(
      onClick = { signInWithApple() },
      modifier = Modifier
        .constrainAs(appleButton) {
          // As in the single-pane layout, the chain below decides the final vertical placement of
          // both buttons.
          bottom.linkTo(parent.bottom, margin = 32.dp)
          start.linkTo(title.start)
          end.linkTo(title.end)
          width = Dimension.fillToConstraints
        }
        .padding(bottom = 8.dp),
    )
    GoogleSignInButton(
      onClick = { signInWithGoogle() },
      modifier = Modifier
        .constrainAs(googleButton) {
          bottom.linkTo(parent.bottom, margin = 32.dp)
          start.linkTo(title.start)
          end.linkTo(title.end)
          width = Dimension.fillToConstraints
        }
        .padding(bottom = 32.dp),
    )

    // Packed with its default bias keeps the four items together and centres the group vertically
    // in the parent, whatever the height class.
    createVerticalChain(
      title,
      subtitle,
      appleButton,
      googleButton,
      chainStyle = ChainStyle.Packed,
    )
  }
}
