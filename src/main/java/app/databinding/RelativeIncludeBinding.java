/*
 * Wraps the relative_include layout. inflate creates the view tree, and bind looks up the card and
 * the included block by id. The private constructor stores what bind found in final fields. The
 * included view is passed to CommitSheetBinding.bind, so this binding holds a nested binding for
 * that block rather than a plain view. bind either returns a binding with every field set or
 * throws, naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import zalbevik.android.gradehelper.R;

/**
 * Editor sheet: a card that holds the editor toolbar, its content and the bottom action bar.
 */
public final class RelativeIncludeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialCardView cardBackground;

  @NonNull
  public final CommitSheetBinding includedBlock;

  private RelativeIncludeBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialCardView cardBackground,
      @NonNull CommitSheetBinding includedBlock) {
    this.rootView = rootView;
    this.cardBackground = cardBackground;
    this.includedBlock = includedBlock;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeIncludeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it. Attaching is
    // done separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.relative_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeIncludeBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up. After a break, the message therefore names the first
    // view that was missing. For example, if the card exists but includedBlock does not, id is
    // R.id.includedBlock when the block is left.
    int id = 0;
    missingId: {
      id = R.id.cardBackground;
      MaterialCardView cardBackground = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardBackground == null) {
        break missingId;
      }
      id = R.id.includedBlock;
      View includedBlockView = ViewBindings.findChildViewById(rootView, id);
      if (includedBlockView == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates unchanged from here.
      CommitSheetBinding includedBlock = CommitSheetBinding.bind(includedBlockView);

      return new RelativeIncludeBinding((RelativeLayout) rootView, cardBackground, includedBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
