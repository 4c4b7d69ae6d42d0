/*
 * Wraps fragment_recordings, whose root is a CoordinatorLayout, giving typed access to its list,
 * panel, button and card views. bind finds each id in turn, throws from the first failed check,
 * and otherwise builds the object. The toolbar_panel view is not kept itself but wrapped in a
 * RecordingsEmptyBinding. inflate always goes through bind, so both entry points apply the same
 * checks.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import databinding.RecordingsEmptyBinding;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the recorder screen: the recordings list, its empty message, the record button and the
 * playback card with its stop button.
 */
public final class FragmentRecordingsBinding {
    private final CoordinatorLayout rootView;
    public final RecyclerView recyclerView;
    /**
     * Holds the nested binding built from the toolbar_panel view, not that view. The field name
     * follows the id, while its type is RecordingsEmptyBinding.
     */
    public final RecordingsEmptyBinding toolbarPanel;
    public final FloatingActionButton fab;
    public final MaterialCardView materialCard;
    public final MaterialButton actionButton;

    private FragmentRecordingsBinding(CoordinatorLayout rootView, RecyclerView recyclerView, RecordingsEmptyBinding toolbarPanel, FloatingActionButton fab, MaterialCardView materialCard, MaterialButton actionButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.toolbarPanel = toolbarPanel;
        this.fab = fab;
        this.materialCard = materialCard;
        this.actionButton = actionButton;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static FragmentRecordingsBinding bind(View rootView) {
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) throw missing(rootView, R.id.recyclerView);
        View toolbarPanelView = ViewBindings.findChildViewById(rootView, R.id.toolbar_panel);
        if (toolbarPanelView == null) throw missing(rootView, R.id.toolbar_panel);
        // The nested binding is created before the remaining lookups, so an exception from
        // RecordingsEmptyBinding.bind comes ahead of a missing fab or card.
        RecordingsEmptyBinding toolbarPanel = RecordingsEmptyBinding.bind(toolbarPanelView);
        FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
        if (fab == null) throw missing(rootView, R.id.fab);
        MaterialCardView materialCard = ViewBindings.findChildViewById(rootView, R.id.materialCard);
        if (materialCard == null) throw missing(rootView, R.id.materialCard);
        MaterialButton actionButton = ViewBindings.findChildViewById(rootView, R.id.action_button);
        if (actionButton == null) throw missing(rootView, R.id.action_button);
        return new FragmentRecordingsBinding((CoordinatorLayout) rootView, recyclerView, toolbarPanel, fab, materialCard, actionButton);
    }

    /**
     * Returns the exception instead of throwing it, so each check reads throw missing(...), which
     * lets the compiler see that bind ends there.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentRecordingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout's root, which bind casts to
        // CoordinatorLayout. Attaching with a null parent would throw.
        View root = inflater.inflate(R.layout.fragment_recordings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
