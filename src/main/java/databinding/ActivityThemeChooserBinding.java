/*
 * Binds activity_theme_chooser: six views under a LinearLayout root, namely a toolbar, a dark mode
 * row with its switch, a dynamic colours row with its switch, and a theme list. inflate builds the
 * tree and hands it to bind. bind looks each view up in a fixed order and either builds the
 * binding with all six or throws NullPointerException naming the first absent one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import zalbevik.android.gradehelper.R;

/**
 * Theme chooser: a toolbar, the dark mode and dynamic colour switches and the list of themes.
 */
public final class ActivityThemeChooserBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The row and the switch inside it are bound as separate fields, and both must exist in the
   * layout.
   */
  @NonNull
  public final RelativeLayout rlDarkMode;

  @NonNull
  public final MaterialSwitch switchDarkMode;

  /**
   * Like the dark mode pair, this row and its switch are looked up independently of each other.
   */
  @NonNull
  public final LinearLayout layoutDynamicColors;

  @NonNull
  public final MaterialSwitch switchDynamicColors;

  @NonNull
  public final RecyclerView themeList;

  /**
   * Only bind calls this; the argument order matches the lookup order there.
   */
  private ActivityThemeChooserBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialToolbar toolbar, @NonNull RelativeLayout rlDarkMode,
      @NonNull MaterialSwitch switchDarkMode, @NonNull LinearLayout layoutDynamicColors,
      @NonNull MaterialSwitch switchDynamicColors, @NonNull RecyclerView themeList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.rlDarkMode = rlDarkMode;
    this.switchDarkMode = switchDarkMode;
    this.layoutDynamicColors = layoutDynamicColors;
    this.switchDynamicColors = switchDynamicColors;
    this.themeList = themeList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached below only when requested, and a null parent with attachToParent true
    // throws on addView.
    View root = inflater.inflate(R.layout.activity_theme_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThemeChooserBinding bind(@NonNull View rootView) {
    // Left unassigned here; every break follows an assignment, which satisfies Java's
    // definite-assignment check.
    int id;
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The row is checked before its switch, so if both are missing the message names
      // rl_dark_mode.
      id = R.id.rl_dark_mode;
      RelativeLayout rlDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (rlDarkMode == null) {
        break missingId;
      }
      id = R.id.switch_dark_mode;
      // Typed lookup: a plain switch of another class under this ID throws ClassCastException
      // rather than reaching the null check.
      MaterialSwitch switchDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDarkMode == null) {
        break missingId;
      }
      id = R.id.layout_dynamic_colors;
      LinearLayout layoutDynamicColors = ViewBindings.findChildViewById(rootView, id);
      if (layoutDynamicColors == null) {
        break missingId;
      }
      id = R.id.switch_dynamic_colors;
      MaterialSwitch switchDynamicColors = ViewBindings.findChildViewById(rootView, id);
      if (switchDynamicColors == null) {
        break missingId;
      }
      id = R.id.theme_list;
      RecyclerView themeList = ViewBindings.findChildViewById(rootView, id);
      if (themeList == null) {
        break missingId;
      }
      // All six references are non-null here; the cast needs the layout's root to be a
      // LinearLayout.
      return new ActivityThemeChooserBinding((LinearLayout) rootView, toolbar, rlDarkMode,
          switchDarkMode, layoutDynamicColors, switchDynamicColors, themeList);
    }
    // Resolved only after a failed lookup, through the Resources of the view tree being bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
