/*
 * Gives typed access to the views of the subject_content layout: a scroll view, a spinner and six
 * custom views for averages, events, grades, info, objectives and timetable, plus an optional
 * card, rounded layout and footer. inflate creates the tree and calls bind. bind returns a binding
 * when all eight required views are present and stores any missing optional view as null.
 * Otherwise it throws a NullPointerException naming the first required ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import zalbevik.android.gradehelper.R;
import zalbevik.android.gradehelper.subjects.AverageView;
import zalbevik.android.gradehelper.subjects.EventView;
import zalbevik.android.gradehelper.subjects.GradesView;
import zalbevik.android.gradehelper.subjects.InfoView;
import zalbevik.android.gradehelper.subjects.ObjectiveView;
import zalbevik.android.gradehelper.subjects.TimetableView;
import zalbevik.android.gradehelper.view.RoundedTopConstraintLayout;

public final class SubjectContentBinding {
  /**
   * Kept as a plain View; bind casts nothing, so any root view type is accepted.
   */
  @NonNull
  private final View rootView;

  /**
   * Null when the bound layout has no view with the cardView ID.
   */
  @Nullable
  public final MaterialCardView cardView;

  @NonNull
  public final AverageView averageView;

  @NonNull
  public final EventView eventView;

  /**
   * Null when the bound layout has no view with the footer ID.
   */
  @Nullable
  public final View footer;

  @NonNull
  public final GradesView gradesView;

  @NonNull
  public final InfoView infoView;

  @NonNull
  public final ObjectiveView objectiveView;

  /**
   * Null when the bound layout has no view with the roundedLayout ID.
   */
  @Nullable
  public final RoundedTopConstraintLayout roundedLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatSpinner spinner;

  @NonNull
  public final TimetableView timetableView;

  private SubjectContentBinding(@NonNull View rootView, @Nullable MaterialCardView cardView,
                                @NonNull AverageView averageView, @NonNull EventView eventView,
                                @Nullable View footer, @NonNull GradesView gradesView,
                                @NonNull InfoView infoView, @NonNull ObjectiveView objectiveView,
                                @Nullable RoundedTopConstraintLayout roundedLayout,
                                @NonNull NestedScrollView scrollView,
                                @NonNull AppCompatSpinner spinner,
                                @NonNull TimetableView timetableView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.averageView = averageView;
    this.eventView = eventView;
    this.footer = footer;
    this.gradesView = gradesView;
    this.infoView = infoView;
    this.objectiveView = objectiveView;
    this.roundedLayout = roundedLayout;
    this.scrollView = scrollView;
    this.spinner = spinner;
    this.timetableView = timetableView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SubjectContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters; the root joins it solely through the
    // addView call below.
    View root = inflater.inflate(R.layout.subject_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectContentBinding bind(@NonNull View rootView) {
    int id;
    // Required lookups set id first so a break leaves it on the missing view, while optional ones
    // pass their ID directly and never affect it. For example, if cardView and spinner are both
    // absent, the missing card is ignored and the message names spinner.
    missingId: {
      // The card is optional, so a null result is kept rather than treated as an error.
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, R.id.cardView);

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Looked up between the required spinner and averageView; its result is not checked, so it
      // may be null.
      RoundedTopConstraintLayout roundedLayout = ViewBindings.findChildViewById(rootView,
          R.id.roundedLayout);

      id = R.id.averageView;
      AverageView averageView = ViewBindings.findChildViewById(rootView, id);
      if (averageView == null) {
        break missingId;
      }

      id = R.id.eventView;
      EventView eventView = ViewBindings.findChildViewById(rootView, id);
      if (eventView == null) {
        break missingId;
      }

      id = R.id.gradesView;
      GradesView gradesView = ViewBindings.findChildViewById(rootView, id);
      if (gradesView == null) {
        break missingId;
      }

      id = R.id.infoView;
      InfoView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.objectiveView;
      ObjectiveView objectiveView = ViewBindings.findChildViewById(rootView, id);
      if (objectiveView == null) {
        break missingId;
      }

      id = R.id.timetableView;
      TimetableView timetableView = ViewBindings.findChildViewById(rootView, id);
      if (timetableView == null) {
        break missingId;
      }

      // The footer is optional and looked up only after every required view has been found.
      View footer = ViewBindings.findChildViewById(rootView, R.id.footer);

      // No cast is applied to rootView, unlike bindings that require a specific root layout type.
      return new SubjectContentBinding(rootView, cardView, averageView, eventView, footer,
          gradesView, infoView, objectiveView, roundedLayout, scrollView, spinner, timetableView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
