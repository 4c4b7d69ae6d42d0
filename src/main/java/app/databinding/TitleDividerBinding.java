/*
 * Binds a LinearLayout holding a title text and a divider. bind looks up the text first and the
 * divider second, returning a holder only when both are present and otherwise throwing with the
 * missing ID's resource name. inflate creates the tree from the title_divider layout and binds it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class TitleDividerBinding {
    /**
     * Typed as plain View, so the divider can be any view class.
     */
    public final View divider;

    private final LinearLayout rootView;

    public final TextView titleText;

    private TitleDividerBinding(LinearLayout rootView, TextView titleText, View divider) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.divider = divider;
    }

    public static TitleDividerBinding bind(View rootView) {
        int id = R.id.titleText;
        // A missing titleText is reported even when the divider is absent too, because the divider
        // is sought only after this check.
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
        if (titleText != null) {
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
            if (divider != null) {
                return new TitleDividerBinding((LinearLayout) rootView,
                    titleText, divider);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static TitleDividerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.title_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
