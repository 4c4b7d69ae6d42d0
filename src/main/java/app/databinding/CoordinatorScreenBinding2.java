/*
 * Gives typed references to the views of a coordinator screen so callers need not search for them
 * by ID. inflate builds the view tree from the coordinator_screen2 layout and hands its root to
 * bind. bind looks up six required children in a fixed order, wraps the included header in a
 * HeaderItemBinding, and returns a holder whose fields never change afterwards. If any child is
 * absent, bind throws instead of returning a partial holder; getRoot gives back the
 * CoordinatorLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import zalbevik.android.gradehelper.R;

public final class CoordinatorScreenBinding2 {
    public final Button actionButton;

    public final FloatingActionButton fab;

    public final LinearLayout listLayout;

    public final MaterialCardView materialCard;

    public final RecyclerView recyclerView;

    private final CoordinatorLayout rootView;

    /**
     * Holds a binding for the view with ID included rather than the view itself, so the header's
     * own children are reached through it.
     */
    public final HeaderItemBinding toolbarPanel;

    /**
     * Private, so instances come only from bind, after all six children were found non-null.
     */
    private CoordinatorScreenBinding2(CoordinatorLayout rootView, LinearLayout listLayout,
            HeaderItemBinding toolbarPanel, FloatingActionButton fab,
            MaterialCardView materialCard, RecyclerView recyclerView, Button actionButton) {
        this.rootView = rootView;
        this.listLayout = listLayout;
        this.toolbarPanel = toolbarPanel;
        this.fab = fab;
        this.materialCard = materialCard;
        this.recyclerView = recyclerView;
        this.actionButton = actionButton;
    }

    public static CoordinatorScreenBinding2 bind(View rootView) {
        // Before each lookup, id is set to the ID being sought, so when a check fails the throw
        // below names that view; for example, with listLayout present but included absent, the
        // message names included.
        int id = R.id.listLayout;
        LinearLayout listLayout = ViewBindings.findChildViewById(rootView, R.id.listLayout);
        if (listLayout != null) {
            id = R.id.included;
            View toolbarPanelView = ViewBindings.findChildViewById(rootView, R.id.included);
            if (toolbarPanelView != null) {
                HeaderItemBinding toolbarPanel = HeaderItemBinding.bind(toolbarPanelView);
                id = R.id.floatingActionButton;
                FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.floatingActionButton);
                if (fab != null) {
                    id = R.id.materialCard2;
                    MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, R.id.materialCard2);
                    if (materialCard != null) {
                        id = R.id.recyclerView;
                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
                        if (recyclerView != null) {
                            id = R.id.actionButton2;
                            Button actionButton = ViewBindings.findChildViewById(rootView, R.id.actionButton2);
                            if (actionButton != null) {
                                // The root must itself be a CoordinatorLayout, or this cast throws
                                // ClassCastException even though every child was found.
                                return new CoordinatorScreenBinding2((CoordinatorLayout) rootView, listLayout, toolbarPanel, fab, materialCard, recyclerView, actionButton);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static CoordinatorScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout parameters; the
        // view is added below instead, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.coordinator_screen2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
