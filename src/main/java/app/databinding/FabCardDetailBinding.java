/*
 * Binds the fab_card_detail tree to an ImageView, two TextViews and a MaterialButton under a
 * LinearLayout root. inflate builds the tree, adds it to parent only when asked, and returns
 * bind's result. bind looks up the four children in order and throws through missing on the first
 * absent one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the premium/trial sheet: a picture, a title, a text and a close button.
 */
public final class FabCardDetailBinding {
    private final LinearLayout rootView;
    public final ImageView photo;
    public final TextView subtitleView;
    public final TextView detailView;
    public final MaterialButton fab;

    private FabCardDetailBinding(LinearLayout rootView, ImageView photo, TextView subtitleView, TextView detailView, MaterialButton fab) {
        this.rootView = rootView;
        this.photo = photo;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.fab = fab;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static FabCardDetailBinding bind(View rootView) {
        // Order matters for the error message: photo is checked first, so a layout lacking both
        // photo and fab reports photo.
        ImageView photo = ViewBindings.findChildViewById(rootView, R.id.photo);
        if (photo == null) throw missing(rootView, R.id.photo);
        TextView subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitle_view);
        if (subtitleView == null) throw missing(rootView, R.id.subtitle_view);
        TextView detailView = ViewBindings.findChildViewById(rootView, R.id.detail_view);
        if (detailView == null) throw missing(rootView, R.id.detail_view);
        MaterialButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
        if (fab == null) throw missing(rootView, R.id.fab);
        // The root cast happens last, after all four lookups have passed.
        return new FabCardDetailBinding((LinearLayout) rootView, photo, subtitleView, detailView, fab);
    }

    /**
     * Returns the exception instead of throwing it, so each call site writes throw, which keeps
     * the control flow visible to the compiler. The message carries the id's resource name.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FabCardDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.fab_card_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
