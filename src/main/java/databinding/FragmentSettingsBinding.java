/*
 * Holds the views of the settings screen, whose root must be a CoordinatorLayout. inflate builds
 * the layout, may add it to the parent and hands the root to bind. bind resolves every view by id
 * under that root, stops with the exception from missing at the first id it cannot find, and
 * otherwise builds the binding from the results. Nothing is looked up again after bind, so callers
 * work only with the public fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the settings hub: its option rows (a list), the buttons below them and the scrolling
 * page around them.
 */
public final class FragmentSettingsBinding {
    /**
     * Private and reached through getRoot; it is typed as the CoordinatorLayout that bind casts
     * the root to.
     */
    private final CoordinatorLayout rootView;
    public final NestedScrollView scrollView;
    public final LinearLayout content;
    public final RecyclerView recyclerView;
    public final MaterialButton btnRate;
    public final MaterialButton btnFeedback;
    public final MaterialButton btnAbout;
    public final MaterialButton btnWebsite;
    public final MaterialButton btnBeta;
    public final MaterialButton btnInfoSheet;

    private FragmentSettingsBinding(CoordinatorLayout rootView, NestedScrollView scrollView, LinearLayout content, RecyclerView recyclerView, MaterialButton btnRate, MaterialButton btnFeedback, MaterialButton btnAbout, MaterialButton btnWebsite, MaterialButton btnBeta, MaterialButton btnInfoSheet) {
        this.rootView = rootView;
        this.scrollView = scrollView;
        this.content = content;
        this.recyclerView = recyclerView;
        this.btnRate = btnRate;
        this.btnFeedback = btnFeedback;
        this.btnAbout = btnAbout;
        this.btnWebsite = btnWebsite;
        this.btnBeta = btnBeta;
        this.btnInfoSheet = btnInfoSheet;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static FragmentSettingsBinding bind(View rootView) {
        // findChildViewById searches the children of rootView and their subtrees, not rootView
        // itself, and finds nothing if rootView is not a ViewGroup. Each null check runs before
        // the next lookup starts.
        NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
        if (scrollView == null) throw missing(rootView, R.id.scrollView);
        LinearLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
        if (content == null) throw missing(rootView, R.id.content);
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) throw missing(rootView, R.id.recyclerView);
        MaterialButton btnRate = ViewBindings.findChildViewById(rootView, R.id.btn_rate);
        if (btnRate == null) throw missing(rootView, R.id.btn_rate);
        MaterialButton btnFeedback = ViewBindings.findChildViewById(rootView, R.id.btn_feedback);
        if (btnFeedback == null) throw missing(rootView, R.id.btn_feedback);
        MaterialButton btnAbout = ViewBindings.findChildViewById(rootView, R.id.btn_about);
        if (btnAbout == null) throw missing(rootView, R.id.btn_about);
        MaterialButton btnWebsite = ViewBindings.findChildViewById(rootView, R.id.btn_website);
        if (btnWebsite == null) throw missing(rootView, R.id.btn_website);
        MaterialButton btnBeta = ViewBindings.findChildViewById(rootView, R.id.btn_beta);
        if (btnBeta == null) throw missing(rootView, R.id.btn_beta);
        MaterialButton btnInfoSheet = ViewBindings.findChildViewById(rootView, R.id.btn_info_sheet);
        if (btnInfoSheet == null) throw missing(rootView, R.id.btn_info_sheet);
        // The root cast runs only after all nine lookups have succeeded, so an absent child is
        // reported before a root of the wrong class can raise a ClassCastException.
        return new FragmentSettingsBinding((CoordinatorLayout) rootView, scrollView, content, recyclerView, btnRate, btnFeedback, btnAbout, btnWebsite, btnBeta, btnInfoSheet);
    }

    /**
     * Returns the exception rather than throwing it, so each call site can write throw
     * missing(...) and the compiler sees that branch end. getResourceName turns the numeric id
     * into its package:type/name form for the message.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only to build layout params here; attaching happens by hand below and
        // calls parent.addView, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached, and its exception leaves an attached
        // root in the parent.
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
