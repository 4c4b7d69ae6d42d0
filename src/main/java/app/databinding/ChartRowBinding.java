/*
 * Binds the chart_row layout, whose root is itself the card. bind finds the average text, the line
 * chart and the show-grades button by id. The constructor stores the root both as rootView and as
 * card. A missing child ends binding with an exception that names its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * The overall average and its monthly chart at the top of the subjects list.
 */
public final class ChartRowBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView tvAverage;

  @NonNull
  public final LineChart lcGraph;

  @NonNull
  public final Button btnShowGrades;

  private ChartRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvAverage,
      @NonNull LineChart lcGraph, @NonNull Button btnShowGrades) {
    this.rootView = rootView;
    // card and getRoot return the same MaterialCardView, so a change made through either one shows
    // in the other.
    this.card = rootView;
    this.tvAverage = tvAverage;
    this.lcGraph = lcGraph;
    this.btnShowGrades = btnShowGrades;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.chart_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartRowBinding bind(@NonNull View rootView) {
    // Only the three children are looked up. The card needs no lookup because it is the root,
    // which is cast when the binding is built.
    int id = 0;
    missingId: {
      id = R.id.tvAverage;
      // findChildViewById is generic, so its result is assigned to the declared view type without
      // a cast.
      TextView tvAverage = ViewBindings.findChildViewById(rootView, id);
      if (tvAverage == null) {
        break missingId;
      }
      id = R.id.lcGraph;
      LineChart lcGraph = ViewBindings.findChildViewById(rootView, id);
      if (lcGraph == null) {
        break missingId;
      }
      id = R.id.btnShowGrades;
      Button btnShowGrades = ViewBindings.findChildViewById(rootView, id);
      if (btnShowGrades == null) {
        break missingId;
      }
      return new ChartRowBinding((MaterialCardView) rootView, tvAverage, lcGraph, btnShowGrades);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
