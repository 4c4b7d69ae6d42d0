/*
 * Shows the general settings screen as a Compose view inside a fragment. It also handles two
 * actions from that screen: picking a start screen and opening the grading-system chooser. The
 * chosen start screen is stored as an integer code in app preferences under
 * pref_default_navigation_identifier. It is mirrored in defaultNavigation, which onCreate seeds
 * from NavigationIdentifier.getDefault and showNavigationPicker updates after a pick. MainView
 * lays out the scrolling content below the status bar and toolbar.
 */
package R8

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import app.navigation.NavigationIdentifier
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.gradehelper.GradingSystemChooserActivity
import kotlinx.coroutines.flow.MutableStateFlow
import preferences.AppPreferences
import settings.view.AdvancedSection
import theme.AppTheme

class GeneralPreferenceFragment : BaseFragment() {

    /**
     * Holds NONE until onCreate replaces it with the stored default, so anything reading it
     * earlier sees NONE.
     */
    val defaultNavigation = MutableStateFlow(NavigationIdentifier.NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate rather than at field initialisation because requireContext throws
        // while the fragment is not attached.
        defaultNavigation.value = NavigationIdentifier.getDefault(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onCreate has already run by the time this is called, so defaultNavigation holds the
        // stored value when MainView first composes.
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    MainView()
                }
            }
        }
    }

    @Composable
    fun MainView(modifier: Modifier = Modifier) {
        // The bottom inset of the navigation bar becomes the trailing spacer, so the last item can
        // scroll clear of the bar.
        val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        val scrollState = rememberScrollState()
        // The area behind the toolbar changes color once the content has been scrolled
        val topBarColor by animateColorAsState(
            targetValue = if (scrollState.value > 0) scrolledBackgroundColor() else backgroundColor(),
            label = ""
        )
        // Modifier order matters here. The first background fills the whole area, including the
        // top padding strip. The padding then pushes everything below the status bar plus toolbar
        // plus 8 dp, and the second background repaints only the content area, so only that strip
        // shows topBarColor. Scrolling is applied after the padding, so the strip stays fixed
        // while the content moves under it.
        Column(
            modifier = modifier
                .background(topBarColor)
                .padding(top = statusBarHeight() + toolbarHeight() + 8.dp)
                .background(backgroundColor())
                .verticalScroll(scrollState)
                .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
                .padding(vertical = 16.dp)
        ) {
            AdvancedSection(
                Modifier.padding(horizontal = 16.dp)
            )
            Spacer(Modifier.height(bottomPadding))
        }
    }

    fun showNavigationPicker() {
        val prefs = AppPreferences.getPreferences(requireContext())
        val entries =
            listOf(
                NavigationIdentifier.HOME,
                NavigationIdentifier.AGENDA,
                NavigationIdentifier.CALENDAR,
                NavigationIdentifier.TIMETABLE,
                NavigationIdentifier.GRADES,
                NavigationIdentifier.SUBJECTS,
                NavigationIdentifier.ATTENDANCE,
                NavigationIdentifier.TEACHERS
            )
        // The stored code defaults to NONE's code when nothing has been saved. If the result is
        // NONE, or any value not among the eight entries, indexOf below gives -1 as the initial
        // selection.
        val selectedNavigationIdentifier = NavigationIdentifier.fromCode(
            prefs.getInt(
                "pref_default_navigation_identifier",
                NavigationIdentifier.NONE.code
            )
        )
        val dialog = MaterialDialog(requireContext())
            .cornerRadius(res = R.dimen.dialog_corner_radius)
            .title(R.string.title_choose_start_screen)
            .positiveButton(R.string.ok)
            .negativeButton(R.string.cancel)
        // Titles are built from each entry's titleRes in list order, so the index passed to the
        // callback maps straight back into entries.
        dialog.listItemsSingleChoice(
            items = entries.map {
                getString(it.titleRes)
            },
            initialSelection = entries.indexOf(selectedNavigationIdentifier),
        ) { _, index, _ ->
            val chosen = entries[index]
            // Only a non-NONE pick is written. The write uses the same key that is read above, and
            // the flow is updated after it so observers see the new start screen.
            if (chosen != NavigationIdentifier.NONE) {
                // The edit extension uses its default of apply, so the change is written without a
                // synchronous commit.
                prefs.edit {
                    putInt("pref_default_navigation_identifier", chosen.code)
                }
                defaultNavigation.value = chosen
            }
        }
        dialog.show()
    }

    fun openGradingSystemChooser() {
        // The hosting activity serves as the Intent's context.
        startActivity(Intent(activity, GradingSystemChooserActivity::class.java))
    }
}
