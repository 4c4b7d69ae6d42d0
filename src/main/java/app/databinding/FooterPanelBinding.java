/*
 * Binds the panel_footer tree to thirteen typed children under a LinearLayout root. There are
 * three plan groups, each with a button, price text and badge, and trial text for two of them,
 * plus a status line and a contact button. inflate builds the tree, attaches it only on request,
 * and returns bind's result. bind checks the thirteen ids in declaration order and throws through
 * missing at the first absent one, so a returned binding has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import zalbevik.android.gradehelper.R;

/**
 * Binding of the billing sheet's plans: a button per plan with its price, trial text and
 * current-purchase badge, a status line and a contact button.
 */
public final class FooterPanelBinding {
    /**
     * Root of the panel; bind casts rootView to it, so the layout root must be a LinearLayout.
     */
    private final LinearLayout rootView;
    public final LinearLayout monthlyButton;
    public final TextView monthlyPriceText;
    public final TextView monthlyTrialText;
    public final TextView monthlyBadge;
    public final LinearLayout yearlyButton;
    public final TextView yearlyPriceText;
    public final TextView yearlyTrialText;
    public final TextView yearlyBadge;
    /**
     * Unlike the monthly and yearly groups, the lifetime group has no trial text, so bind makes
     * three lookups for it instead of four.
     */
    public final LinearLayout lifetimeButton;
    public final TextView lifetimePriceText;
    public final TextView lifetimeBadge;
    public final TextView statusText;
    public final MaterialButton contactButton;

    /**
     * The constructor is private, so bind is its only caller, and every argument is null-checked
     * before it arrives. The argument order must match the field order, because most parameters
     * share the TextView type and a swap would still compile.
     */
    private FooterPanelBinding(LinearLayout rootView, LinearLayout monthlyButton, TextView monthlyPriceText, TextView monthlyTrialText, TextView monthlyBadge, LinearLayout yearlyButton, TextView yearlyPriceText, TextView yearlyTrialText, TextView yearlyBadge, LinearLayout lifetimeButton, TextView lifetimePriceText, TextView lifetimeBadge, TextView statusText, MaterialButton contactButton) {
        this.rootView = rootView;
        this.monthlyButton = monthlyButton;
        this.monthlyPriceText = monthlyPriceText;
        this.monthlyTrialText = monthlyTrialText;
        this.monthlyBadge = monthlyBadge;
        this.yearlyButton = yearlyButton;
        this.yearlyPriceText = yearlyPriceText;
        this.yearlyTrialText = yearlyTrialText;
        this.yearlyBadge = yearlyBadge;
        this.lifetimeButton = lifetimeButton;
        this.lifetimePriceText = lifetimePriceText;
        this.lifetimeBadge = lifetimeBadge;
        this.statusText = statusText;
        this.contactButton = contactButton;
    }

    /** Looks each view up by id; the first one missing is named in the exception. */
    public static FooterPanelBinding bind(View rootView) {
        // Lookups follow field order: the monthly group, the yearly group, the lifetime group,
        // then status and contact. If monthly_badge and status_text are both absent, the exception
        // names monthly_badge because it is checked earlier.
        LinearLayout monthlyButton = ViewBindings.findChildViewById(rootView, R.id.monthly_button);
        if (monthlyButton == null) throw missing(rootView, R.id.monthly_button);
        TextView monthlyPriceText = ViewBindings.findChildViewById(rootView, R.id.monthly_price_text);
        if (monthlyPriceText == null) throw missing(rootView, R.id.monthly_price_text);
        TextView monthlyTrialText = ViewBindings.findChildViewById(rootView, R.id.monthly_trial_text);
        if (monthlyTrialText == null) throw missing(rootView, R.id.monthly_trial_text);
        TextView monthlyBadge = ViewBindings.findChildViewById(rootView, R.id.monthly_badge);
        if (monthlyBadge == null) throw missing(rootView, R.id.monthly_badge);
        LinearLayout yearlyButton = ViewBindings.findChildViewById(rootView, R.id.yearly_button);
        if (yearlyButton == null) throw missing(rootView, R.id.yearly_button);
        TextView yearlyPriceText = ViewBindings.findChildViewById(rootView, R.id.yearly_price_text);
        if (yearlyPriceText == null) throw missing(rootView, R.id.yearly_price_text);
        TextView yearlyTrialText = ViewBindings.findChildViewById(rootView, R.id.yearly_trial_text);
        if (yearlyTrialText == null) throw missing(rootView, R.id.yearly_trial_text);
        TextView yearlyBadge = ViewBindings.findChildViewById(rootView, R.id.yearly_badge);
        if (yearlyBadge == null) throw missing(rootView, R.id.yearly_badge);
        LinearLayout lifetimeButton = ViewBindings.findChildViewById(rootView, R.id.lifetime_button);
        if (lifetimeButton == null) throw missing(rootView, R.id.lifetime_button);
        TextView lifetimePriceText = ViewBindings.findChildViewById(rootView, R.id.lifetime_price_text);
        if (lifetimePriceText == null) throw missing(rootView, R.id.lifetime_price_text);
        TextView lifetimeBadge = ViewBindings.findChildViewById(rootView, R.id.lifetime_badge);
        if (lifetimeBadge == null) throw missing(rootView, R.id.lifetime_badge);
        TextView statusText = ViewBindings.findChildViewById(rootView, R.id.status_text);
        if (statusText == null) throw missing(rootView, R.id.status_text);
        MaterialButton contactButton = ViewBindings.findChildViewById(rootView, R.id.contact_button);
        if (contactButton == null) throw missing(rootView, R.id.contact_button);
        // Reached only when all thirteen lookups succeeded. The root cast here throws
        // ClassCastException for a root that is not a LinearLayout.
        return new FooterPanelBinding((LinearLayout) rootView, monthlyButton, monthlyPriceText, monthlyTrialText, monthlyBadge, yearlyButton, yearlyPriceText, yearlyTrialText, yearlyBadge, lifetimeButton, lifetimePriceText, lifetimeBadge, statusText, contactButton);
    }

    /**
     * Returns the exception for bind to throw, so each check stays a one-line throw statement.
     * getResourceName gives the package:type/entry name of the id.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FooterPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so that bind receives the panel root rather than
        // parent. With attachToParent true, a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.panel_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same LinearLayout that bind received and cast.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
