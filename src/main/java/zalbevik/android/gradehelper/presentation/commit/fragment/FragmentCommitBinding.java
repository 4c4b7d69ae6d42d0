/*
 * Binds the fragment_commit layout: inflate builds the view tree and bind finds each required
 * child by id, then returns an object whose fields hold those views. The lookups run in a fixed
 * order inside a labelled block. The first lookup that finds nothing breaks out of the block, and
 * the method then throws a NullPointerException naming that id's resource. The root view is cast
 * to FrameLayout, so the layout's root must be one.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import zalbevik.android.gradehelper.R;

/**
 * The subject editor (CommitFragment2): name, code and note fields, colour, terms and teachers rows.
 */
public final class FragmentCommitBinding {
  /**
   * Only reachable through getRoot; the child views are public fields.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Typed as a plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View scrollShadow;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final LinearLayout btnColor;

  @NonNull
  public final ImageView ivColor;

  @NonNull
  public final LinearLayout btnTerms;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final LinearLayout btnTeachers;

  @NonNull
  public final TextView tvTeachers;

  private FragmentCommitBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView, @NonNull View scrollShadow, @NonNull EditText etName, @NonNull EditText etCode, @NonNull EditText etNote, @NonNull LinearLayout btnColor, @NonNull ImageView ivColor, @NonNull LinearLayout btnTerms, @NonNull TextView tvTerms, @NonNull LinearLayout btnTeachers, @NonNull TextView tvTeachers) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.scrollShadow = scrollShadow;
    this.etName = etName;
    this.etCode = etCode;
    this.etNote = etNote;
    this.btnColor = btnColor;
    this.ivColor = ivColor;
    this.btnTerms = btnTerms;
    this.tvTerms = tvTerms;
    this.btnTeachers = btnTeachers;
    this.tvTeachers = tvTeachers;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params generated from one.
   */
  @NonNull
  public static FragmentCommitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is always inflated unattached and added by hand, so layout params still come from
    // the parent; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommitBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after the block exits it names the view that was not found.
    int id;
    // Each failed lookup breaks out of this block; only a complete set reaches the constructor
    // call inside it.
    missingId: {
      id = R.id.subject_scroll;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.subject_scroll_shadow;
      View scrollShadow = ViewBindings.findChildViewById(rootView, id);
      if (scrollShadow == null) {
        break missingId;
      }
      id = R.id.subject_name_input;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }
      id = R.id.subject_code_input;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }
      id = R.id.subject_note_input;
      EditText etNote = ViewBindings.findChildViewById(rootView, id);
      if (etNote == null) {
        break missingId;
      }
      id = R.id.subject_color_row;
      LinearLayout btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }
      id = R.id.subject_color_icon;
      ImageView ivColor = ViewBindings.findChildViewById(rootView, id);
      if (ivColor == null) {
        break missingId;
      }
      id = R.id.subject_terms_row;
      LinearLayout btnTerms = ViewBindings.findChildViewById(rootView, id);
      if (btnTerms == null) {
        break missingId;
      }
      id = R.id.subject_terms_text;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }
      id = R.id.subject_teachers_row;
      LinearLayout btnTeachers = ViewBindings.findChildViewById(rootView, id);
      if (btnTeachers == null) {
        break missingId;
      }
      id = R.id.subject_teachers_text;
      TextView tvTeachers = ViewBindings.findChildViewById(rootView, id);
      if (tvTeachers == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new FragmentCommitBinding((FrameLayout) rootView, scrollView, scrollShadow, etName, etCode, etNote, btnColor, ivColor, btnTerms, tvTerms, btnTeachers, tvTeachers);
    }
    // getResourceName returns the full package:type/entry name, which makes the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
