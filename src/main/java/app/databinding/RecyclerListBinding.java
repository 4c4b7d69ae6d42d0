/*
 * Binds a list section rooted in a ConstraintLayout: a RecyclerView, a title text and a divider.
 * bind checks the three in order and builds the holder only when all exist, otherwise throwing
 * with the missing ID's resource name. inflate creates the view from the recycler_list layout and
 * binds it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class RecyclerListBinding {
    public final View divider;

    public final RecyclerView recyclerView;

    private final ConstraintLayout rootView;

    public final TextView titleText;

    private RecyclerListBinding(ConstraintLayout rootView, RecyclerView recyclerView, TextView titleText, View divider) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.divider = divider;
    }

    public static RecyclerListBinding bind(View rootView) {
        // RecyclerView is checked first, then titleText, then divider; a missing RecyclerView is
        // reported even if the other two are also absent.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView != null) {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
            if (titleText != null) {
                id = R.id.divider;
                View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                if (divider != null) {
                    // The root has to be a ConstraintLayout for this cast to pass.
                    return new RecyclerListBinding((ConstraintLayout) rootView,
                        recyclerView, titleText, divider);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToParent false, parent may be null; with true it must not be, since addView
        // is called on it.
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
