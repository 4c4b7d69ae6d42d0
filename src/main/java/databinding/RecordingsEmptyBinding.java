/*
 * Binds the recorder's empty message views under a LinearLayout root. inflate builds the layout
 * and passes the root to bind, which resolves the three children in order. The private missing
 * helper builds the exception and bind throws it. The fields are final and set only by the
 * constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the recorder's empty message: a picture, a title and a subtitle.
 */
public final class RecordingsEmptyBinding {
    private final LinearLayout rootView;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;

    private RecordingsEmptyBinding(LinearLayout rootView, ImageView image, TextView title, TextView subtitle) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static RecordingsEmptyBinding bind(View rootView) {
        ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
        if (image == null) throw missing(rootView, R.id.image);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        if (title == null) throw missing(rootView, R.id.title);
        TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
        if (subtitle == null) throw missing(rootView, R.id.subtitle);
        return new RecordingsEmptyBinding((LinearLayout) rootView, image, title, subtitle);
    }

    /**
     * Returns the exception instead of throwing it, so each throw stays visible in bind and the
     * compiler sees that the branch ends there.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * parent is used for layout params and, when attachToParent is true, is also the target of
     * addView, so it must then be non-null.
     */
    public static RecordingsEmptyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recordings_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root cast in bind.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
