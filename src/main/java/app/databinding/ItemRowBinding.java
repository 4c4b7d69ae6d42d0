package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding whose root is a LinearLayout. The divider ID is the same one RecyclerListBinding,
 * TitleDividerBinding and GuidelineRowBinding use, which works because every lookup is scoped to
 * this root.
 */
public final class ItemRowBinding {
    public final View divider;

    public final TextView detailText;

    public final ImageView iconImage;

    public final TextView labelText;

    private final LinearLayout rootView;

    public final TextView valueText;

    private ItemRowBinding(LinearLayout rootView, ImageView iconImage, TextView labelText,
            TextView valueText, TextView detailText, View divider) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.valueText = valueText;
        this.detailText = detailText;
        this.divider = divider;
    }

    /**
     * Lookups run icon, label, value, detail, then divider. The first null result ends the chain,
     * and its ID, kept in id, is named in the NullPointerException.
     */
    public static ItemRowBinding bind(View rootView) {
        int id = 2131362452;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, 2131362452);
        if (iconImage != null) {
            id = 2131362982;
            TextView labelText = ViewBindings.findChildViewById(rootView, 2131362982);
            if (labelText != null) {
                id = 2131363024;
                TextView valueText = ViewBindings.findChildViewById(rootView, 2131363024);
                if (valueText != null) {
                    id = 2131363028;
                    TextView detailText = ViewBindings.findChildViewById(rootView, 2131363028);
                    if (detailText != null) {
                        id = 2131363170;
                        View divider = ViewBindings.findChildViewById(rootView, 2131363170);
                        if (divider != null) {
                            // A root that is not a LinearLayout throws ClassCastException here,
                            // after every child was already found.
                            return new ItemRowBinding((LinearLayout) rootView,
                                iconImage, labelText, valueText, detailText, divider);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Returns the binding for the inflated row, not for parent, whether or not the row was
        // attached.
        View root = inflater.inflate(2131559204, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
