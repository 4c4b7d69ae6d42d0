/*
 * Holds typed references to the views of fragment_event under a FrameLayout root. inflate creates
 * the layout and passes the root to bind, and bind can also wrap an existing view. bind walks
 * fourteen ids in a fixed order and constructs the binding only when all are found; otherwise it
 * throws a NullPointerException naming the first missing id. Several section containers are
 * exposed next to the views inside them, so callers can reach both a section's LinearLayout and
 * its text.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

/**
 * Event details: colour, title, subject, date, type, note, archived mark and pictures.
 */
public final class FragmentEventBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView imageColor;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textSubject;

  @NonNull
  public final ImageView imageDateIcon;

  @NonNull
  public final TextView textDateLabel;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final LinearLayout layoutType;

  @NonNull
  public final TextView textType;

  @NonNull
  public final LinearLayout layoutNote;

  @NonNull
  public final TextView textNote;

  /**
   * No view inside this container is bound here; only the container itself is reachable.
   */
  @NonNull
  public final LinearLayout layoutArchived;

  @NonNull
  public final LinearLayout layoutPictures;

  @NonNull
  public final RecyclerView recyclerViewPictures;

  /**
   * Called only from bind, with every lookup already non-null. Parameter order must match the call
   * in bind, since many neighbours share TextView, ImageView or LinearLayout and a swap would
   * still compile.
   */
  private FragmentEventBinding(@NonNull FrameLayout rootView,
      @NonNull NestedScrollView scrollView,
      @NonNull ImageView imageColor,
      @NonNull TextView textTitle,
      @NonNull TextView textSubject,
      @NonNull ImageView imageDateIcon,
      @NonNull TextView textDateLabel,
      @NonNull TextView textDate,
      @NonNull LinearLayout layoutType,
      @NonNull TextView textType,
      @NonNull LinearLayout layoutNote,
      @NonNull TextView textNote,
      @NonNull LinearLayout layoutArchived,
      @NonNull LinearLayout layoutPictures,
      @NonNull RecyclerView recyclerViewPictures) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.imageColor = imageColor;
    this.textTitle = textTitle;
    this.textSubject = textSubject;
    this.imageDateIcon = imageDateIcon;
    this.textDateLabel = textDateLabel;
    this.textDate = textDate;
    this.layoutType = layoutType;
    this.textType = textType;
    this.layoutNote = layoutNote;
    this.textNote = textNote;
    this.layoutArchived = layoutArchived;
    this.layoutPictures = layoutPictures;
    this.recyclerViewPictures = recyclerViewPictures;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root rather than the parent. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventBinding bind(@NonNull View rootView) {
    // The initial 0 is overwritten before the first lookup; it only satisfies definite assignment.
    int id = 0;
    // Each failed lookup breaks out of this block, skipping the remaining lookups and the
    // constructor.
    missingId: {
      id = R.id.scrollView;
      // The explicit casts throw ClassCastException if a view with this id has a different class,
      // rather than yielding a wrongly typed field.
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.imageColor;
      ImageView imageColor = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageColor == null) {
        break missingId;
      }
      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }
      id = R.id.textSubject;
      TextView textSubject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubject == null) {
        break missingId;
      }
      id = R.id.imageDateIcon;
      ImageView imageDateIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageDateIcon == null) {
        break missingId;
      }
      id = R.id.textDateLabel;
      TextView textDateLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDateLabel == null) {
        break missingId;
      }
      id = R.id.textDate;
      TextView textDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }
      id = R.id.layoutType;
      LinearLayout layoutType = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutType == null) {
        break missingId;
      }
      id = R.id.textType;
      TextView textType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textType == null) {
        break missingId;
      }
      id = R.id.layoutNote;
      LinearLayout layoutNote = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutNote == null) {
        break missingId;
      }
      id = R.id.textNote;
      TextView textNote = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textNote == null) {
        break missingId;
      }
      id = R.id.layoutArchived;
      LinearLayout layoutArchived = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutArchived == null) {
        break missingId;
      }
      id = R.id.layoutPictures;
      LinearLayout layoutPictures = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutPictures == null) {
        break missingId;
      }
      id = R.id.recyclerViewPictures;
      RecyclerView recyclerViewPictures = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPictures == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if the layout's root is another
      // type.
      return new FragmentEventBinding((FrameLayout) rootView, scrollView, imageColor, textTitle, textSubject, imageDateIcon, textDateLabel, textDate, layoutType, textType, layoutNote, textNote, layoutArchived, layoutPictures, recyclerViewPictures);
    }
    // The local missingId may share its name with the label, because Java keeps labels and
    // variables in separate namespaces. id here is the first unfound id, for example R.id.textNote
    // if only the note text is gone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
