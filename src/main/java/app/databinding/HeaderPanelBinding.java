/*
 * Wraps an inflated panel_header tree, holding its LinearLayout root, an ImageView and a
 * MaterialButton found by id. Callers get an instance from inflate, which inflates and then calls
 * bind, or from bind on a tree they already hold; bind fails with NullPointerException naming the
 * first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the billing sheet's header shown to a user who has bought premium: an icon and a restore button.
 */
public final class HeaderPanelBinding {
    private final LinearLayout rootView;
    public final ImageView icon;
    public final MaterialButton restoreButton;

    private HeaderPanelBinding(LinearLayout rootView, ImageView icon, MaterialButton restoreButton) {
        this.rootView = rootView;
        this.icon = icon;
        this.restoreButton = restoreButton;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static HeaderPanelBinding bind(View rootView) {
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon == null) throw missing(rootView, R.id.icon);
        MaterialButton restoreButton = ViewBindings.findChildViewById(rootView, R.id.restore_button);
        if (restoreButton == null) throw missing(rootView, R.id.restore_button);
        // The root cast throws ClassCastException if the tree's top view is not a LinearLayout,
        // even after both child lookups have passed.
        return new HeaderPanelBinding((LinearLayout) rootView, icon, restoreButton);
    }

    /**
     * Only builds the exception and bind throws it, so the message carries the resource name of
     * the id that failed, such as the one for R.id.restore_button.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static HeaderPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.panel_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
