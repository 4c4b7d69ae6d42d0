package zalbevik.android.gradehelper;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class MainActivityFragment extends Fragment {

	protected final boolean isMainActivityLargeScreen() {
		Context c = getContext();
		MainActivity activity;
		// A context that is not MainActivity, null included, makes this return false.
		if (c instanceof MainActivity) {
			activity = (MainActivity)c;
		} else {
			activity = null;
		}
		return activity != null && activity.isLargeScreen();
	}

	protected final boolean isMainActivityLandscape() {
		Context c = getContext();
		MainActivity activity;
		if (c instanceof MainActivity) {
			activity = (MainActivity)c;
		} else {
			activity = null;
		}
		return activity != null && activity.isLandscape();
	}

	protected final boolean isNotMainActivityLargeScreen() {
		return !isMainActivityLargeScreen();
	}

	private MainActivity mainActivity() {
		Context c = getContext();
		return c instanceof MainActivity ? (MainActivity) c : null;
	}

	/** True when MainActivity shows its navigation rail (its wide layout, which MainActivity calls bottom navigation). */
	protected final boolean hasNavigationRail() {
		MainActivity activity = mainActivity();
		return activity != null && activity.getHasBottomNavigation();
	}

	/** True when MainActivity shows its compact layout, whose screens are picked in the navigation drawer. */
	protected final boolean hasBottomNavigation() {
		MainActivity activity = mainActivity();
		return activity != null && activity.getHasDrawer();
	}

	/** True when the screen is shown inside another fragment rather than as MainActivity's content. */
	protected final boolean isEmbedded() {
		return getParentFragment() != null;
	}

	/** Whether the screen starts its time line (the day's lessons) scrolled to the current time. */
	protected boolean shouldUseTimeLine() {
		return true;
	}

	/**
	 * False only on a large screen that is not landscape.
	 */
	protected boolean shouldShowLandscapeOrNotLargeScreen() {
		if (isMainActivityLandscape()) {
			return true;
		}
		else if (!isMainActivityLargeScreen()) {
			return true;
		} else {
			return false;
		}
	}

}
