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
