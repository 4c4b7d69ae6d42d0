/*
 * Binds a LinearLayoutCompat holding three child views with the IDs three_panel_first,
 * three_panel_second and three_panel_third. bind looks them up in that order and returns a holder
 * only when all three exist. inflate inflates the layout named by a numeric resource ID,
 * optionally attaches it, and binds it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class ThreePanelBinding {
    /**
     * Typed as plain View, like the other two panels, so any view class with the matching ID
     * passes.
     */
    public final View firstView;

    private final LinearLayoutCompat rootView;

    public final View secondView;

    public final View thirdView;

    private ThreePanelBinding(LinearLayoutCompat rootView, View firstView, View secondView,
            View thirdView) {
        this.rootView = rootView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    public static ThreePanelBinding bind(View rootView) {
        // If three_panel_first exists but three_panel_second does not, id is three_panel_second
        // when the throw below runs.
        int id = R.id.three_panel_first;
        View firstView = ViewBindings.findChildViewById(rootView, R.id.three_panel_first);
        if (firstView != null) {
            id = R.id.three_panel_second;
            View secondView = ViewBindings.findChildViewById(rootView, R.id.three_panel_second);
            if (secondView != null) {
                id = R.id.three_panel_third;
                View thirdView = ViewBindings.findChildViewById(rootView, R.id.three_panel_third);
                if (thirdView != null) {
                    return new ThreePanelBinding((LinearLayoutCompat) rootView,
                        firstView, secondView, thirdView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ThreePanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is given here as a literal integer resource ID rather than through R.layout;
        // bind then requires its root to be a LinearLayoutCompat.
        View root = inflater.inflate(2131558653, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayoutCompat getRoot() {
        return rootView;
    }
}
