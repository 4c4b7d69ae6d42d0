/*
 * Gives a view the same left and right padding, computed when run from its measured width, a 640dp
 * width and a dimension resource, while keeping its top and bottom padding.
 */
package zalbevik.android.gradehelper.home;

import android.content.res.Resources;
import android.view.View;

import view.extensions.DimensionUtil;
import zalbevik.android.gradehelper.R;

public final class CenteredPaddingRunnable implements Runnable {
    final View anchor;

    public CenteredPaddingRunnable(View view) {
        this.anchor = view;
    }

    // Equal horizontal padding on both sides, derived from the measured width and a 640dp content width
    @Override
    public final void run() {
        // Before the view is measured, getMeasuredWidth returns 0 and the padding is computed from
        // that 0.
        View view = this.anchor;
        Resources resources = view.getResources();
        int measuredWidth = view.getMeasuredWidth();
        int contentWidth = Math.min(measuredWidth, DimensionUtil.dpToPx(640));
        int sidePadding = Math.round(((float) (measuredWidth - contentWidth)) / 2.0f);
        int minPadding = resources.getDimensionPixelSize(R.dimen.min_side_padding);
        int padding = Math.max(sidePadding, minPadding);
        // Top and bottom are read back from the view, so only the two horizontal sides change.
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }
}
