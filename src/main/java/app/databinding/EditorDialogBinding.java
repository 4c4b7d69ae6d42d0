/*
 * Binds the views of an editor layout rooted in a RelativeLayout: a floating action button, a
 * content ConstraintLayout, a card, a text input and a title. inflate creates the tree and bind
 * checks each of the five views in turn. The holder is constructed only when all five are found;
 * otherwise bind throws with the name of the missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

public final class EditorDialogBinding {
    /**
     * Taken from the view with ID container.
     */
    public final ConstraintLayout contentLayout;

    public final EditText inputText;

    public final FloatingActionButton fab;

    /**
     * Taken from the view with ID editorCard.
     */
    public final MaterialCardView materialCard;

    private final RelativeLayout rootView;

    /**
     * Taken from the view with ID label.
     */
    public final TextView titleText;

    private EditorDialogBinding(RelativeLayout rootView, FloatingActionButton fab,
            ConstraintLayout contentLayout, MaterialCardView materialCard, EditText inputText,
            TextView titleText) {
        this.rootView = rootView;
        this.fab = fab;
        this.contentLayout = contentLayout;
        this.materialCard = materialCard;
        this.inputText = inputText;
        this.titleText = titleText;
    }

    public static EditorDialogBinding bind(View rootView) {
        // The fab is sought first, so a layout lacking it is reported as missing fab even if other
        // views are also absent.
        int id = R.id.fab;
        FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
        if (fab != null) {
            id = R.id.container;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.container);
            if (contentLayout != null) {
                id = R.id.editorCard;
                MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, R.id.editorCard);
                if (materialCard != null) {
                    id = R.id.inputText;
                    EditText inputText = ViewBindings.findChildViewById(rootView, R.id.inputText);
                    if (inputText != null) {
                        id = R.id.label;
                        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.label);
                        if (titleText != null) {
                            // The holder is built only once all five lookups succeed; the root
                            // must be a RelativeLayout for this cast to pass.
                            return new EditorDialogBinding((RelativeLayout) rootView,
                                fab, contentLayout, materialCard, inputText, titleText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static EditorDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // A null parent is accepted here as long as attachToParent is false, since addView is
        // called only when attaching.
        View root = inflater.inflate(R.layout.editor_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
