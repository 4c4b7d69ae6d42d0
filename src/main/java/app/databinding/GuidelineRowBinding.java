package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

/**
 * Binding with a LinearLayout root. Guideline is a View subclass, so it is found and required here
 * like any other child.
 */
public final class GuidelineRowBinding {
    public final View divider;

    public final Guideline guideline;

    public final ImageView iconImage;

    private final LinearLayout rootView;

    public final TextView subtitleText;

    public final TextView titleText;

    public final TextView valueText;

    private GuidelineRowBinding(LinearLayout rootView, Guideline guideline, ImageView iconImage,
            TextView titleText, TextView subtitleText, TextView valueText, View divider) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.divider = divider;
    }

    /**
     * Lookups run guideline, icon, title, subtitle, value, then divider. The first null result
     * stops the chain, and id carries its ID into the exception message.
     */
    public static GuidelineRowBinding bind(View rootView) {
        int id = 2131362406;
        Guideline guideline = ViewBindings.findChildViewById(rootView, 2131362406);
        if (guideline != null) {
            id = 2131362446;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, 2131362446);
            if (iconImage != null) {
                id = 2131362982;
                // titleText here uses the ID that ItemRowBinding binds as labelText.
                TextView titleText = ViewBindings.findChildViewById(rootView, 2131362982);
                if (titleText != null) {
                    id = 2131363018;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, 2131363018);
                    if (subtitleText != null) {
                        id = 2131363026;
                        TextView valueText = ViewBindings.findChildViewById(rootView, 2131363026);
                        if (valueText != null) {
                            id = 2131363170;
                            View divider = ViewBindings.findChildViewById(rootView, 2131363170);
                            if (divider != null) {
                                // Throws ClassCastException if the root is not a LinearLayout.
                                return new GuidelineRowBinding((LinearLayout) rootView,
                                    guideline, iconImage, titleText, subtitleText, valueText, divider);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static GuidelineRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflated row is returned bound whether or not it was added to parent. attachToParent
        // true requires a non-null parent.
        View root = inflater.inflate(2131559207, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
