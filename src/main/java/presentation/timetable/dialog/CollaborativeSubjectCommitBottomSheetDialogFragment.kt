/*
 * Shows a bottom sheet where the user names a collaborative subject, picks its color and commits
 * it through a view model. onCreateView inflates a card layout whose ComposeView renders MainView.
 * It also listens on the activity's fragment manager under "color_key", so the color picker's
 * result lands in the view model's color state. MainView reads that state and the name state, and
 * the text field writes the name back. The commit button runs createSubject in lifecycleScope,
 * then dismisses the sheet or shows an error toast. onCreateDialog makes the sheet open fully
 * expanded.
 */
package presentation.timetable.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import app.databinding.NestedCardComposeBinding
import app.dialog.SheetDialog
import app.livedata.ThemeUtils

import ui.cardstyle.CornerRadii
import ui.cardstyle.cardCustomMaterialStyle

import picker.NumberPickerDialog

import com.google.android.material.elevation.SurfaceColors

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication

import kotlinx.coroutines.launch

import theme.AppTheme
import theme.appFontFamily
import ui.colors.iconTintColor
import theme.primaryTextColor as titleTextColor

import typography.bodyTextStyle

import view.extensions.setBackgroundTintColor

class CollaborativeSubjectCommitBottomSheetDialogFragment : SheetDialog() {

    /**
     * Assigned in onCreateView; reading binding before that fails on the !! assertion.
     */
    private var _binding: NestedCardComposeBinding? = null
    private val binding get() = _binding!!

    /**
     * The view model is built lazily on first access, so the factory runs only then. The
     * application must be a MyApplication, or the casts below throw.
     */
    private val vm: CollaborativeSubjectCommitViewModel by viewModels {
        CollaborativeSubjectCommitViewModelFactory(
            application = requireActivity().application,
            timetableRepository = (activity?.application as MyApplication).timetableRepository,
            collaborativeTimetableRepository = (activity?.application as MyApplication).collaborativeRepository
        )
    }

    // Compose

    private val colorCardCompose: Color
        /**
         * The getter is composable because LocalContext can only be read inside a composition.
         */
        @Composable get() = Color(SurfaceColors.SURFACE_1.getColor(LocalContext.current))

    @Composable
    fun MainView() {
        // The state object itself is kept, not a delegated value, so the text field can assign
        // name.value directly.
        val name = vm.getNameState()
        // Delegated read: color is null until a color is chosen, and the palette icon then falls
        // back to vm.getDefaultColor().
        val color by vm.getColorState()

        Column(
            modifier = Modifier.padding(horizontal = 24.dp)
        ) {
            // The title switches to the modify text whenever the view model reports a subject id,
            // and to the create text otherwise.
            Text(
                text = stringResource(
                    if (vm.getSubjectId() != null)
                        R.string.collaborative_sync_subject_commit_modify_title
                    else R.string.collaborative_sync_subject_commit_title
                ),
                fontFamily = appFontFamily,
                fontWeight = FontWeight.Medium,
                fontSize = 20.sp,
                color = titleTextColor(),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 40.dp, bottom = 16.dp),
                maxLines = 1
            )

            // The name card takes the start-rounded corners and the color row below takes the
            // end-rounded ones. With the 2dp spacer between them, the two read as one grouped
            // card.
            Column(
                verticalArrangement = Arrangement.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp)
                    .cardCustomMaterialStyle(CornerRadii.START_LARGE, colorCardCompose)
            ) {
                // A null name is shown as an empty field, and each keystroke is stored straight
                // into the view-model state.
                TextField(
                    value = name.value ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Transparent),
                    onValueChange = { newText -> name.value = newText },
                    placeholder = {
                        Text(
                            text = stringResource(R.string.collaborative_sync_subject_commit_name)
                        )
                    }
                )
            }

            Spacer(modifier = Modifier.height(2.dp))

            // clickable comes before padding in the modifier chain, so the horizontal padding is
            // part of the area that opens the color picker.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .defaultMinSize(minHeight = 60.dp)
                    .cardCustomMaterialStyle(CornerRadii.END_LARGE, colorCardCompose)
                    .clickable { showColorPicker() }
                    .padding(horizontal = 16.dp)
            ) {
                Text(
                    text = stringResource(R.string.collaborative_sync_subject_commit_hint),
                    style = bodyTextStyle(),
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 16.dp)
                )

                // The palette icon previews the chosen color, tinted with the current color state.
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.round_palette_24),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(color ?: vm.getDefaultColor()),
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(20.dp)
                )

                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.round_search_24),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(iconTintColor())
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp)
            ) {
                // createSubject is awaited inside a coroutine. On false, the toast is shown and
                // the sheet stays open with its input, so the user can retry. On true,
                // dismissAllowingStateLoss closes it without throwing if the fragment state was
                // already saved.
                ExtendedFloatingActionButton(
                    onClick = {
                        lifecycleScope.launch {
                            if (!vm.createSubject()) showToast()
                            else dismissAllowingStateLoss()
                        }
                    },
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) {
                    Text(text = stringResource(R.string.collaborative_sync_subject_commit_button))
                }
            }

            Spacer(modifier = Modifier.height(40.dp))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment attaches the returned root itself.
        _binding = NestedCardComposeBinding.inflate(inflater, container, false)
        // The outer content is tinted with the theme's colorSurfaceBright. The card's fill and
        // stroke both use backgroundColor(), so no visible border is drawn.
        binding.content.setBackgroundTintColor(
            ThemeUtils.resolveThemeAttribute(inflater.context, R.attr.colorSurfaceBright))
        binding.card.run {
            setCardBackgroundColor(backgroundColor())
            setStrokeColor(backgroundColor())
        }
        // AppTheme wraps MainView so the MaterialTheme colors used by the button come from the app
        // theme.
        binding.composeView.setContent {
            AppTheme { MainView() }
        }

        // The color picker posts its result on the activity's fragment manager
        activity?.supportFragmentManager?.setFragmentResultListener("color_key", viewLifecycleOwner) { _, bundle ->
            vm.getColorState().value = Color(bundle.getInt("color"))
        }

        // The listener above is tied to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        return binding.root
    }

    /**
     * launchWhenCreated holds the call until the fragment reaches CREATED. A caller can therefore
     * pass the id right after constructing the fragment, before it is shown.
     */
    fun setSubjectId(subjectId: String) {
        lifecycleScope.launchWhenCreated {
            vm.setSubjectId(subjectId)
        }
    }

    /**
     * The navigation bar is colored like the sheet's content only when both the window and the
     * context exist; otherwise it is left unchanged.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val context = context
        if (window != null && context != null) {
            window.navigationBarColor =
                ThemeUtils.resolveThemeAttribute(context, R.attr.colorSurfaceBright)
        }
        // The behavior can only be found once the sheet view exists, so it is set up on show. If
        // R.id.design_bottom_sheet is not found, the default sheet behavior is left as is.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog)
                .findViewById<View>(R.id.design_bottom_sheet)
            // The lookup is only meaningful on a BottomSheetDialog; the cast throws if super
            // returns another dialog type.
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).apply {
                    // Expanding on show and skipping the collapsed state means a downward drag
                    // hides the sheet instead of leaving it half visible.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                }
            }
        }
        // The show listener is attached before the dialog is returned, so it is in place the first
        // time the sheet appears.
        return dialog
    }

    // Private

    private fun showToast() = Toast.makeText(
        requireContext(),
        R.string.generic_error,
        Toast.LENGTH_SHORT,
    ).show()

    /**
     * The picker gets the current color as ARGB, or null if none is set. Its result returns
     * through the "color_key" listener from onCreateView. Nothing opens when the fragment is not
     * attached to an activity.
     */
    private fun showColorPicker() {
        activity?.let { activity ->
            NumberPickerDialog.newInstance(vm.getColorState().value?.toArgb())
                .show(activity.supportFragmentManager, NumberPickerDialog::class.java.simpleName)
        }
    }
}
