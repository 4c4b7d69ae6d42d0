/*
 * A LinearLayoutManager built from an Activity whose only change is that canScrollVertically() always returns false.
 */
package zalbevik.android.gradehelper.home;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Its one override makes canScrollVertically() always return false; everything else is inherited unchanged.
 */
public final class NonScrollingLinearLayoutManager extends LinearLayoutManager {
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    NonScrollingLinearLayoutManager(Activity activity) {
        super(activity);
    }
}
