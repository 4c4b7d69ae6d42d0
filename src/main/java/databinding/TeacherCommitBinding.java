/*
 * Binds the teacher editor's photo view, its RecyclerView and the add-photo button under a
 * FrameLayout root. Either inflate overload builds the layout and passes it to bind. bind resolves
 * the three children in order and constructs the binding only after each has been found, so no
 * field is ever null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import zalbevik.android.gradehelper.R;

/**
 * The teacher editor (TeacherCommitFragment): the photo, the list of name and contact fields, the add-photo button.
 */
public final class TeacherCommitBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView photoImageView;

  /**
   * Holds the RecyclerView that bind finds under R.id.teacher_field_list.
   */
  @NonNull
  public final RecyclerView photoList;

  @NonNull
  public final ImageButton addPhotoButton;

  private TeacherCommitBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoImageView, @NonNull RecyclerView photoList, @NonNull ImageButton addPhotoButton) {
    this.rootView = rootView;
    this.photoImageView = photoImageView;
    this.photoList = photoList;
    this.addPhotoButton = addPhotoButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root gets no LayoutParams from a container until a
   * caller adds it to one.
   */
  @NonNull
  public static TeacherCommitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeacherCommitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.teacher_commit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is set before each lookup and read only after a break. For example, if the photo and list
   * are found but the button is not, the message names teacher_add_photo. A view of the wrong
   * class under one of these ids fails at the implicit cast with ClassCastException, not as
   * missing.
   */
  @NonNull
  public static TeacherCommitBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.teacher_photo;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }
      id = R.id.teacher_field_list;
      RecyclerView photoList = ViewBindings.findChildViewById(rootView, id);
      if (photoList == null) {
        break missingId;
      }
      id = R.id.teacher_add_photo;
      ImageButton addPhotoButton = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoButton == null) {
        break missingId;
      }
      return new TeacherCommitBinding((FrameLayout) rootView, photoImageView, photoList, addPhotoButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
