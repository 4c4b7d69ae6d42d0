/*
 * Binds one row of the recordings list: a LinearLayout holding two texts and a menu button.
 * inflate builds the row and calls bind. bind looks up the name, the date and the menu button in
 * that order, throws through missing at the first one absent, and otherwise builds the binding.
 * From then on callers use its fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Binding of one row of the recordings list: its name, its date and its menu button.
 */
public final class ItemRecordingBinding {
    private final LinearLayout rootView;
    public final TextView nameText;
    public final TextView dateText;
    public final ImageButton menuButton;

    private ItemRecordingBinding(LinearLayout rootView, TextView nameText, TextView dateText, ImageButton menuButton) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.dateText = dateText;
        this.menuButton = menuButton;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static ItemRecordingBinding bind(View rootView) {
        // findChildViewById searches only below rootView, so an id set on the root itself would
        // not be found.
        TextView nameText = ViewBindings.findChildViewById(rootView, R.id.name_text);
        if (nameText == null) throw missing(rootView, R.id.name_text);
        TextView dateText = ViewBindings.findChildViewById(rootView, R.id.date_text);
        if (dateText == null) throw missing(rootView, R.id.date_text);
        ImageButton menuButton = ViewBindings.findChildViewById(rootView, R.id.menu_button);
        if (menuButton == null) throw missing(rootView, R.id.menu_button);
        // The root cast comes last, so an absent child is reported before a root of the wrong
        // class.
        return new ItemRecordingBinding((LinearLayout) rootView, nameText, dateText, menuButton);
    }

    /**
     * Returns the exception for the caller to throw; the message uses the full resource name of
     * the id.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ItemRecordingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The row is inflated against parent for layout params and added only when attachToParent
        // is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_recording, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
