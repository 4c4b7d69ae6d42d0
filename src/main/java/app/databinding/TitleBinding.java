/*
 * Binds a title layout whose ConstraintLayout root contains a second ConstraintLayout and a text
 * view. bind finds both children and throws with the missing ID's name if either is absent.
 * inflate creates the tree from the title layout before binding it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class TitleBinding {
    public final ConstraintLayout contentLayout;

    private final ConstraintLayout rootView;

    /**
     * Filled from the view with ID subtitleLabel.
     */
    public final TextView titleText;

    private TitleBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
            TextView titleText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
    }

    public static TitleBinding bind(View rootView) {
        // Both the root and contentLayout are ConstraintLayouts; contentLayout is the one found
        // under ID title_content.
        int id = R.id.title_content;
        ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.title_content);
        if (contentLayout != null) {
            id = R.id.subtitleLabel;
            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.subtitleLabel);
            if (titleText != null) {
                // Casting rootView requires the title layout's root to be a ConstraintLayout.
                return new TitleBinding((ConstraintLayout) rootView,
                    contentLayout, titleText);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TitleBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
