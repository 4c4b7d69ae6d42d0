/*
 * A bottom sheet dialog that shows the agenda settings screen. The screen is drawn with Compose
 * inside an inflated card layout. onCreateView inflates the binding and colors the card. It then
 * mounts MainView in the ComposeView and pads the scroll view so it clears the system bars.
 * onCreateDialog separately tints the dialog's navigation bar. The settings view model is taken
 * from the host activity's store rather than the fragment's own.
 */
package agenda

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.createViewModelLazy
import app.billing.AgendaSettingsState
import app.billing.AgendaSettingsViewModelFactory
import app.databinding.NestedCardComposeBinding
import app.dialog.SheetDialog
import app.livedata.ThemeUtils
import com.google.android.material.card.MaterialCardView
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import theme.AppTheme
import theme.appFontFamily
import theme.textColor
import view.extensions.setBackgroundTintColor
import view.extensions.setPaddingBottom

class SettingsBottomSheetFragment : SheetDialog(expandOnShow = true, draggable = true) {

    /**
     * Non-null only once onCreateView has assigned _binding; reading it earlier throws a
     * NullPointerException.
     */
    private val binding: NestedCardComposeBinding
        get() = _binding!!

    /**
     * Scoped to the activity's ViewModelStore, so the same AgendaSettingsState instance is shared
     * with the activity and outlives this sheet; the factory receives the application and its
     * event repository.
     */
    val viewModel: AgendaSettingsState by createViewModelLazy(
        AgendaSettingsState::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras }) {
        AgendaSettingsViewModelFactory(
            requireActivity().application,
            (activity?.application as MyApplication).eventRepository
        )
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is kept to a single line and ends in an ellipsis when it does not fit.
            Text(
                text = stringResource(id = R.string.toolbar_action_settings),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(top = 40.dp, bottom = 16.dp),
                color = textColor(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = appFontFamily,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(12.dp))
            LayoutSection(modifier = Modifier.padding(horizontal = 24.dp))
            Spacer(modifier = Modifier.height(24.dp))
            ViewSection(modifier = Modifier.padding(horizontal = 24.dp))
            Spacer(modifier = Modifier.height(24.dp))
            FilterSection(modifier = Modifier.padding(horizontal = 24.dp))
            Spacer(modifier = Modifier.height(32.dp))
            ResetButton(modifier = Modifier.padding(horizontal = 24.dp))
        }
    }

    /**
     * Reads LocalContext, so it can only be called from inside a composition; it returns the
     * elevation-1 surface color for the current theme.
     */
    @Composable
    fun getColorCardCompose(): Color {
        val colorContext = LocalContext.current
        return Color(SurfaceColors.SURFACE_1.getColor(colorContext))
    }

    private var _binding: NestedCardComposeBinding? = null

    /**
     * Pads from the saved original value rather than the current padding, so repeated inset
     * dispatches do not pile up; for example, 16px original plus a 48px bar inset gives 64px. The
     * insets are returned unconsumed, so child views still receive them.
     */
    private fun applyWindowInsets(
        originalPaddingBottom: Int,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        view.setPaddingBottom(originalPaddingBottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        return insets
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog framework adds the returned root view itself.
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)
        binding.content.setBackgroundTintColor(
            ThemeUtils.resolveThemeAttribute(
                inflater.context,
                R.attr.colorOutline
            )
        )

        val card: MaterialCardView = binding.card
        // Fill and stroke take the same strokeColor() value, so the border does not stand out from
        // the card.
        card.setCardBackgroundColor(strokeColor())
        card.strokeColor = strokeColor()

        binding.composeView.setContent {
            AppTheme {
                MainView()
            }
        }

        // Add the system bar inset to the scroll view's original bottom padding
        val originalPaddingBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { v, insets ->
            applyWindowInsets(originalPaddingBottom, v, insets)
        }

        return binding.root
    }

    /**
     * Tints the navigation bar with colorOutline; when the fragment has no context, the elvis
     * branch returns the dialog untinted.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.navigationBarColor = ThemeUtils.resolveThemeAttribute(
            context ?: return dialog,
            R.attr.colorOutline
        )
        return dialog
    }
}
