/*
 * A bottom sheet in which the user picks one of three exam categories for a reminder. onCreateView
 * hosts a Compose tree (MainView) that shows a title and three CardButton rows, and the row
 * matching the category read from the fragment arguments shows a check mark. Tapping a row calls
 * submitCategory, which posts the chosen category's code as a fragment result on the activity's
 * fragment manager and then dismisses the sheet. Callers that want the result must listen on that
 * manager under the same request key.
 */
package app.reminder.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.os.bundleOf
import app.databinding.NestedCardComposeBinding
import app.dialog.SheetDialog
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Exam
import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle
import theme.AppTheme
import theme.appFontFamily
import theme.primaryTextColor
import theme.rippleColor
import typography.bodyTextStyle

class CategoryPickerBottomSheetDialogFragment :
    SheetDialog(expandOnShow = true, draggable = true) {

    /**
     * Draws one full-width selectable card row at least 56dp tall, with the label on the left and
     * a check icon on the right that animates in and out as selected changes. The label takes
     * weight 1f so it fills the space left over and is cut to one ellipsized line, which keeps the
     * icon at the end. The whole row is clickable with a ripple in the theme's ripple color.
     */
    @Composable
    private fun CardButton(
        modifier: Modifier = Modifier,
        text: String,
        selected: Boolean,
        cardShape: CornerRadii = CornerRadii.SMALL,
        onClick: () -> Unit
    ) {
        // remember keeps the same interaction source across recompositions, so an ongoing press or
        // ripple is not lost when the row redraws.
        val interactionSource = remember { MutableInteractionSource() }
        Row(
            modifier = modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .cardCustomMaterialStyle(cardShape, colorCardCompose)
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(color = rippleColor()),
                    onClick = onClick,
                )
                .padding(horizontal = 16.dp),
        ) {
            Text(
                text = text,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .padding(vertical = 16.dp)
                    .padding(end = 16.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = bodyTextStyle(),
            )
            AnimatedVisibility(
                visible = selected,
                modifier = Modifier.align(Alignment.CenterVertically),
                content = {
                    Image(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_check),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                    )
                }
            )
        }
    }

    private val colorCardCompose: Color
        @Composable get() = Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))

    // -1 is passed on when no category argument was given
    private fun getArgumentCategory() = Exam.Category.fromCode(
        arguments?.getInt("CategoryPickerBottomSheetDialogFragment:ARGUMENT_CATEGORY", -1) ?: -1
    )

    /**
     * Posts the result only while the fragment is attached to an activity; otherwise the safe
     * calls skip posting, but dismiss still runs. The bundle carries category.code, not the enum
     * itself, and receivers use the RESULT_KEY_CATEGORY key to read it.
     */
    private fun submitCategory(category: Exam.Category) {
        activity
            ?.supportFragmentManager
            ?.setFragmentResult(
                "CategoryPickerBottomSheetDialogFragment:ACTION_CATEGORY_SELECTED",
                bundleOf(
                    "CategoryPickerBottomSheetDialogFragment:RESULT_KEY_CATEGORY" to category.code,
                )
            )
        dismiss()
    }

    @Composable
    fun MainView(
        modifier: Modifier = Modifier
    ) {
        // Adds 24dp of bottom padding plus the bottom navigation-bar inset, so the last card stays
        // above the system bar.
        Column(
            modifier = modifier
                .padding(bottom = 24.dp)
                .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom)),
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(id = R.string.reminder_category),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 40.dp, bottom = 20.dp),
                color = primaryTextColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = appFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The three cards form one grouped block: the first has large start corners, the
            // middle keeps the default SMALL shape and the last has large end corners, and 2dp
            // gaps separate them. selected compares the category read from the arguments with each
            // row's category, so at most one row shows the check.
            CardButton(
                modifier = modifier
                    .padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(id = Exam.Category.WRITTEN.label),
                selected = getArgumentCategory() == Exam.Category.WRITTEN,
                cardShape = CornerRadii.START_LARGE
            ) {
                submitCategory(Exam.Category.WRITTEN)
            }
            CardButton(
                modifier = modifier
                    .padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(id = Exam.Category.ORAL.label),
                selected = getArgumentCategory() == Exam.Category.ORAL
            ) {
                submitCategory(Exam.Category.ORAL)
            }
            CardButton(
                modifier = modifier
                    .padding(horizontal = 24.dp),
                text = stringResource(id = Exam.Category.PRACTICAL.label),
                selected = getArgumentCategory() == Exam.Category.PRACTICAL,
                cardShape = CornerRadii.END_LARGE
            ) {
                submitCategory(Exam.Category.PRACTICAL)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog framework attaches the returned root view
        // itself.
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)
        // AppTheme wraps MainView so that theme values such as MaterialTheme.colorScheme and the
        // text styles resolve inside the cards.
        binding.composeView.setContent {
            AppTheme {
                MainView()
            }
        }
        return binding.root
    }

    companion object

    private var _binding: NestedCardComposeBinding? = null
    /**
     * Valid only after onCreateView has assigned _binding; reading it earlier throws.
     */
    private val binding get() = _binding!!
}
