/*
 * Gives direct access to the parts of a row rooted in a LinearLayout: a guideline, an icon, three
 * text views and a divider. bind finds the six children in order, each check guarding the next,
 * and builds the holder only after the last one succeeds. inflate produces the row from its layout
 * and then binds it, optionally adding it to a parent first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class GuidelineRowBinding {
    /**
     * Typed as plain View, so the lookup succeeds whatever view class carries the divider ID.
     */
    public final View divider;

    public final Guideline guideline;

    public final ImageView iconImage;

    private final LinearLayout rootView;

    public final TextView subtitleText;

    /**
     * Filled from the view with ID title.
     */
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

    public static GuidelineRowBinding bind(View rootView) {
        // The guideline is checked first; whichever lookup returns null first decides the ID named
        // in the exception.
        int id = R.id.guideline;
        Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);
        if (guideline != null) {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.iconImage);
            if (iconImage != null) {
                id = R.id.title;
                TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title);
                if (titleText != null) {
                    id = R.id.subtitle;
                    TextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle);
                    if (subtitleText != null) {
                        id = R.id.value;
                        TextView valueText = ViewBindings.findChildViewById(rootView, R.id.value);
                        if (valueText != null) {
                            id = R.id.divider;
                            View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
                            if (divider != null) {
                                // Because of this cast, a row layout whose root is not a
                                // LinearLayout binds all its children and then fails with
                                // ClassCastException.
                                return new GuidelineRowBinding((LinearLayout) rootView,
                                    guideline, iconImage, titleText, subtitleText, valueText, divider);
                            }
                        }
                    }
                }
            }
        }
        // The message gives the full resource name for id, which still holds the ID of the failed
        // lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static GuidelineRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.guideline_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
