/*
 * A bottom sheet dialog that lets the user pick one agenda date-range filter from a fixed list of
 * seven choices. onCreateView inflates a view binding, tints the sheet's surfaces and hosts a
 * Compose tree in which MainView draws a title and one CardButton per filter. A button is checked
 * when its filter equals the one currently held in the activity-scoped view model. A tap goes
 * through applyFilter, which writes a copy of the current filter state with the new filter back to
 * the view model and then dismisses the sheet. onCreateDialog separately colors the dialog
 * window's navigation bar with the same theme attribute used for the content background.
 */
package agenda

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels

import com.google.android.material.elevation.SurfaceColors

import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication

import app.databinding.NestedCardComposeBinding

import app.dialog.SheetDialog

import view.extensions.setBackgroundTintColor

import theme.AppTheme
import theme.appFontFamily
import theme.rippleColor
import theme.textColor

import typography.bodyTextStyle

import app.livedata.ThemeUtils

import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsViewModelFactory

class FilteringBottomSheetFragment : SheetDialog() {
    /**
     * Assigned in onCreateView; reading binding before that throws a NullPointerException from the
     * !! operator.
     */
    private var _binding: NestedCardComposeBinding? = null

    private val binding get() = _binding!!

    /**
     * activityViewModels scopes the view model to the hosting activity, so other fragments that
     * obtain it the same way see the filter chosen here.
     */
    val viewModel: AgendaSettingsState by activityViewModels {
        val application = requireActivity().application
        // The factory needs the event repository from the application object, and the cast throws
        // if the activity is missing or its application is not MyApplication.
        AgendaSettingsViewModelFactory(
            application,
            (activity?.application as MyApplication).eventRepository
        )
    }

    /**
     * Draws one full-width selectable card at least 56dp tall, with the label on the left and an
     * animated check mark on the right.
     */
    @Composable
    private fun CardButton(
        modifier: Modifier = Modifier,
        text: String,
        checked: Boolean,
        shape: CornerRadii = CornerRadii.SMALL,
        onClick: () -> Unit
    ) {
        // clickable comes after the card style and before the horizontal padding, so the ripple
        // and touch area cover the whole styled card, padding included.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .cardCustomMaterialStyle(shape, getColorCard())
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(color = rippleColor()),
                    onClick = onClick
                )
                .padding(horizontal = 16.dp)
        ) {
            // weight(1f) gives the label all the width the icon leaves, so a long label is cut
            // with an ellipsis on one line instead of pushing the check mark off the card.
            Text(
                text = text,
                style = bodyTextStyle(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
                    .padding(vertical = 16.dp)
                    .padding(end = 16.dp)
            )
            // Check mark shown only for the selected filter
            AnimatedVisibility(
                visible = checked,
                modifier = Modifier.align(Alignment.CenterVertically)
            ) {
                // The null description makes accessibility services skip the icon as decorative.
                Icon(imageVector = Icons.Default.Check, contentDescription = null)
            }
        }
    }

    @Composable
    private fun getColorCard(): Color {
        // Resolves the elevation-tinted surface color from the current context's theme and wraps
        // the ARGB int as a Compose Color.
        return Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))
    }

    // Stores the selected filter and closes the sheet
    private fun applyFilter(filter: AgendaSettingsState.Filter) {
        // With no state stored yet, a default FilterState is the base, so any other fields keep
        // their defaults and only filter changes.
        val state = viewModel.getFilterState().value
            ?: AgendaSettingsState.FilterState()
        // The new state is stored before dismiss so the choice is already in the view model when
        // the sheet closes.
        viewModel.setFilterState(state.copy(filter = filter))
        dismiss()
    }

    /**
     * The checked flags come from the filter state value read while composing; each tap dismisses
     * the sheet, so the marks never need to change while it is open.
     */
    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        // The fixed 24dp bottom padding plus the navigation bar inset keep the last card clear of
        // the system navigation bar.
        Column(
            modifier = modifier
                .padding(bottom = 24.dp)
                .windowInsetsPadding(
                    WindowInsets.navigationBars.only(WindowInsetsSides.Bottom)
                )
        ) {
            Text(
                text = stringResource(R.string.agenda_filtering_title),
                fontFamily = appFontFamily,
                fontWeight = FontWeight.Medium,
                fontSize = 20.sp,
                color = textColor(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 40.dp, bottom = 20.dp)
            )

            // The first card takes START_LARGE corners, the last END_LARGE and the middle ones the
            // SMALL default, while 2dp gaps separate them, so the seven cards read as one grouped
            // list.
            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.YESTERDAY.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.YESTERDAY,
                shape = CornerRadii.START_LARGE
            ) {
                applyFilter(AgendaSettingsState.Filter.YESTERDAY)
            }

            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.TODAY.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.TODAY
            ) {
                applyFilter(AgendaSettingsState.Filter.TODAY)
            }

            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.TOMORROW.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.TOMORROW
            ) {
                applyFilter(AgendaSettingsState.Filter.TOMORROW)
            }

            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.NEXT_7_DAYS.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.NEXT_7_DAYS
            ) {
                applyFilter(AgendaSettingsState.Filter.NEXT_7_DAYS)
            }

            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.THIS_MONTH.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.THIS_MONTH
            ) {
                applyFilter(AgendaSettingsState.Filter.THIS_MONTH)
            }

            CardButton(
                modifier = modifier.padding(horizontal = 24.dp)
                    .then(Modifier.padding(bottom = 2.dp)),
                text = stringResource(AgendaSettingsState.Filter.NEXT_MONTH.string),
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.NEXT_MONTH
            ) {
                applyFilter(AgendaSettingsState.Filter.NEXT_MONTH)
            }

            // The last card has no 2dp bottom gap; the column's own bottom padding follows it
            // instead.
            CardButton(
                modifier = modifier.padding(horizontal = 24.dp),
                text = stringResource(AgendaSettingsState.Filter.ALL.string),
                shape = CornerRadii.END_LARGE,
                checked = viewModel.getFilterState().value?.filter == AgendaSettingsState.Filter.ALL
            ) {
                applyFilter(AgendaSettingsState.Filter.ALL)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)

        // The content background takes the theme's colorSurfaceContainerLowest, resolved from the
        // inflater's context, the same value onCreateView and onCreateDialog both use for the
        // sheet and navigation bar.
        binding.content.setBackgroundTintColor(
            ThemeUtils.resolveThemeAttribute(inflater.context, R.attr.colorSurfaceContainerLowest)
        )

        binding.card.let {
            // Fill and stroke use the same color, so the card's outline does not show against its
            // background.
            it.setCardBackgroundColor(backgroundColor())
            it.setStrokeColor(backgroundColor())
        }

        // MainView runs inside AppTheme so the composables render under the app's Compose theme.
        binding.composeView.setContent {
            AppTheme {
                MainView()
            }
        }

        return binding.root
    }

    /**
     * The suppression covers the navigationBarColor setter, which newer Android API levels mark
     * deprecated.
     */
    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        val context = getContext()
        // Window or context can be null at this point; in that case the navigation bar keeps its
        // default color.
        if (window != null && context != null) {
            window.navigationBarColor =
                ThemeUtils.resolveThemeAttribute(context, R.attr.colorSurfaceContainerLowest)
        }

        return dialog
    }

}
