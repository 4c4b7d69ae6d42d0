/*
 * Binds an item row whose root is a LinearLayout, holding an icon, three text views and a divider.
 * bind looks up the five children in sequence and returns the holder only when none is missing.
 * inflate inflates the row layout, attaches it if asked, and binds the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class ItemRowBinding {
    public final View divider;

    /**
     * Taken from the view with ID detail.
     */
    public final TextView detailText;

    /**
     * Taken from the view with ID rowIcon.
     */
    public final ImageView iconImage;

    /**
     * Taken from the view with ID title.
     */
    public final TextView labelText;

    private final LinearLayout rootView;

    /**
     * Taken from the view with ID rowValue.
     */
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

    public static ItemRowBinding bind(View rootView) {
        // Tracks the ID of the current lookup; if rowIcon is found but title is not, the exception
        // reports title.
        int id = R.id.rowIcon;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.rowIcon);
        if (iconImage != null) {
            id = R.id.title;
            TextView labelText = ViewBindings.findChildViewById(rootView, R.id.title);
            if (labelText != null) {
                id = R.id.rowValue;
                TextView valueText = ViewBindings.findChildViewById(rootView, R.id.rowValue);
                if (valueText != null) {
                    id = R.id.detail;
                    TextView detailText = ViewBindings.findChildViewById(rootView, R.id.detail);
                    if (detailText != null) {
                        id = R.id.divider;
                        View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                        if (divider != null) {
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
        // When attachToParent is true, parent must not be null, since addView is called on it
        // before binding.
        View root = inflater.inflate(R.layout.item_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
