/*
 * Binds a detail screen whose ConstraintLayout root contains header, body, footer and status
 * sections, an input field, an action button, a toolbar row, several images, two lists, a scroll
 * view and labels. bind resolves twenty-three required children one after another and builds the
 * holder only if every one exists; otherwise it throws naming the first absent id. Three more
 * views are found by the constructor with plain findViewById on the root and are never checked, so
 * they may be null. inflate creates the layout, optionally attaches it, and delegates to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import zalbevik.android.gradehelper.R;

public final class DetailScreenBinding {
  
  /**
   * listOne and listTwo come from detail_list_one and detail_list_two. Both are required by bind,
   * so neither is null in a built instance.
   */
  public final RecyclerView listOne;
  
  public final RecyclerView listTwo;
  
  /**
   * inputField comes from detail_input and is cast to EditText without a type check, so a
   * different widget under that id makes bind throw ClassCastException.
   */
  public final EditText inputField;
  
  public final Button actionButton;
  
  /**
   * imageOne through imageFive map to detail_image_one through detail_image_five in that order.
   * bind checks them one after another, right after the toolbar row.
   */
  public final ImageView imageOne;
  
  public final ImageView imageTwo;
  
  public final ImageView imageThree;
  
  public final ImageView imageFour;
  
  public final ImageView imageFive;
  
  public final ImageView footerImage;
  
  public final ImageView headerImage;
  
  public final ImageView statusImage;
  
  /**
   * labelOne to labelFour are the last four lookups in bind, after the scroll view.
   */
  public final TextView labelOne;
  
  public final TextView labelTwo;
  
  public final TextView labelThree;
  
  public final TextView labelFour;
  
  /**
   * divider is typed as a plain View, so the layout may use any view type for detail_divider
   * without a cast failing.
   */
  public final View divider;
  
  public final ConstraintLayout bodyLayout;
  
  public final ConstraintLayout footerLayout;
  
  public final ConstraintLayout headerLayout;
  
  public final ConstraintLayout statusLayout;
  
  public final NestedScrollView scrollView;
  
  public final LinearLayoutCompat toolbarRow;
  
  /**
   * This is always the view passed to bind, cast to ConstraintLayout. The three unchecked lookups
   * in the constructor search from it.
   */
  private final ConstraintLayout root;

  /** The homework editor's date-missing icon, reminder-date label and description (looked up by name). */
  public final ImageView imageSix;

  /**
   * Looked up by id detail_label_five with findViewById on root in the constructor, not by bind.
   * findViewById returns null when no such view exists and nothing checks for it, so code using
   * labelFive must allow for null.
   */
  public final TextView labelFive;

  /**
   * Same as labelFive but for detail_description: a layout without that id leaves tvDescription
   * null rather than making bind throw.
   */
  public final TextView tvDescription;
  
  /**
   * Parameters follow bind's lookup order rather than the field declaration order. A new view must
   * be added at the same position both in this list and in the call at the end of bind.
   */
  private DetailScreenBinding(ConstraintLayout root, ConstraintLayout headerLayout, ImageView headerImage, ConstraintLayout bodyLayout, Button actionButton, ConstraintLayout footerLayout, ImageView footerImage, ConstraintLayout statusLayout, ImageView statusImage, View divider, EditText inputField, LinearLayoutCompat toolbarRow, ImageView imageOne, ImageView imageTwo, ImageView imageThree, ImageView imageFour, ImageView imageFive, RecyclerView listOne, RecyclerView listTwo, NestedScrollView scrollView, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour) {
    this.root = root;
    // These three lookups need only root and search root together with all its descendants.
    this.imageSix = root.findViewById(zalbevik.android.gradehelper.R.id.detail_image_six);
    this.labelFive = root.findViewById(zalbevik.android.gradehelper.R.id.detail_label_five);
    this.tvDescription = root.findViewById(zalbevik.android.gradehelper.R.id.detail_description);
    this.headerLayout = headerLayout;
    this.headerImage = headerImage;
    this.bodyLayout = bodyLayout;
    this.actionButton = actionButton;
    this.footerLayout = footerLayout;
    this.footerImage = footerImage;
    this.statusLayout = statusLayout;
    this.statusImage = statusImage;
    this.divider = divider;
    this.inputField = inputField;
    this.toolbarRow = toolbarRow;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageThree = imageThree;
    this.imageFour = imageFour;
    this.imageFive = imageFive;
    this.listOne = listOne;
    this.listTwo = listTwo;
    this.scrollView = scrollView;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
  }
  
  public static DetailScreenBinding bind(View rootView) {
    // i is reassigned just before each lookup. Whichever lookup returns null leaves i holding that
    // id, and control drops out of every nested if to the throw at the end. For example, if the
    // header, header image and body are present but detail_action_button is absent, i is
    // detail_action_button and the remaining nineteen lookups are skipped.
    int i = R.id.detail_header;
    ConstraintLayout constraintLayout1 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.detail_header);
    if (constraintLayout1 != null) {
      i = R.id.detail_header_image;
      ImageView imageView1 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_header_image);
      if (imageView1 != null) {
        i = R.id.detail_body;
        ConstraintLayout constraintLayout2 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.detail_body);
        if (constraintLayout2 != null) {
          i = R.id.detail_action_button;
          Button button = (Button)ViewBindings.findChildViewById(rootView, R.id.detail_action_button);
          if (button != null) {
            i = R.id.detail_footer;
            ConstraintLayout constraintLayout3 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.detail_footer);
            if (constraintLayout3 != null) {
              i = R.id.detail_footer_image;
              ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_footer_image);
              if (imageView2 != null) {
                i = R.id.detail_status;
                ConstraintLayout constraintLayout4 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, R.id.detail_status);
                if (constraintLayout4 != null) {
                  i = R.id.detail_status_image;
                  ImageView imageView3 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_status_image);
                  if (imageView3 != null) {
                    i = R.id.detail_divider;
                    View view = ViewBindings.findChildViewById(rootView, R.id.detail_divider);
                    if (view != null) {
                      i = R.id.detail_input;
                      EditText editText = (EditText)ViewBindings.findChildViewById(rootView, R.id.detail_input);
                      if (editText != null) {
                        i = R.id.detail_toolbar_row;
                        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat)ViewBindings.findChildViewById(rootView, R.id.detail_toolbar_row);
                        if (linearLayoutCompat != null) {
                          i = R.id.detail_image_one;
                          ImageView imageView4 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_image_one);
                          if (imageView4 != null) {
                            i = R.id.detail_image_two;
                            ImageView imageView5 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_image_two);
                            if (imageView5 != null) {
                              i = R.id.detail_image_three;
                              ImageView imageView6 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_image_three);
                              if (imageView6 != null) {
                                i = R.id.detail_image_four;
                                ImageView imageView7 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_image_four);
                                if (imageView7 != null) {
                                  i = R.id.detail_image_five;
                                  ImageView imageView8 = (ImageView)ViewBindings.findChildViewById(rootView, R.id.detail_image_five);
                                  if (imageView8 != null) {
                                    i = R.id.detail_list_one;
                                    RecyclerView recyclerView1 = (RecyclerView)ViewBindings.findChildViewById(rootView, R.id.detail_list_one);
                                    if (recyclerView1 != null) {
                                      i = R.id.detail_list_two;
                                      RecyclerView recyclerView2 = (RecyclerView)ViewBindings.findChildViewById(rootView, R.id.detail_list_two);
                                      if (recyclerView2 != null) {
                                        i = R.id.detail_scroll;
                                        NestedScrollView nestedScrollView = (NestedScrollView)ViewBindings.findChildViewById(rootView, R.id.detail_scroll);
                                        if (nestedScrollView != null) {
                                          i = R.id.detail_label_one;
                                          TextView textView1 = (TextView)ViewBindings.findChildViewById(rootView, R.id.detail_label_one);
                                          if (textView1 != null) {
                                            i = R.id.detail_label_two;
                                            TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, R.id.detail_label_two);
                                            if (textView2 != null) {
                                              i = R.id.detail_label_three;
                                              TextView textView3 = (TextView)ViewBindings.findChildViewById(rootView, R.id.detail_label_three);
                                              if (textView3 != null) {
                                                i = R.id.detail_label_four;
                                                TextView textView4 = (TextView)ViewBindings.findChildViewById(rootView, R.id.detail_label_four);
                                                if (textView4 != null) {
                                                  // This cast throws ClassCastException if the
                                                  // inflated root is not a ConstraintLayout. It is
                                                  // reached only after all twenty-three children were
                                                  // found.
                                                  ConstraintLayout constraintLayout = (ConstraintLayout)rootView;
                                                  return new DetailScreenBinding(constraintLayout, constraintLayout1, imageView1, constraintLayout2, button, constraintLayout3, imageView2, constraintLayout4, imageView3, view, editText, linearLayoutCompat, imageView4, imageView5, imageView6, imageView7, imageView8, recyclerView1, recyclerView2, nestedScrollView, textView1, textView2, textView3, textView4);
                                                } 
                                              } 
                                            } 
                                          } 
                                        } 
                                      } 
                                    } 
                                  } 
                                } 
                              } 
                            } 
                          } 
                        } 
                      } 
                    } 
                  } 
                } 
              } 
            } 
          } 
        } 
      } 
    } 
    // Reached only when some lookup returned null. The message carries the full resource name of
    // that view's id; for example, it names detail_label_four if only the last lookup failed.
    String str = rootView.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(str));
  }
  
  public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToParent false, so parent only supplies layout parameters. When
    // attachToParent is true the view is added afterwards, which requires a non-null parent.
    View view = inflater.inflate(R.layout.detail_screen, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }
  
  /**
   * Returns the same root that the constructor searched for the three unchecked views.
   */
  public ConstraintLayout getRoot() {
    return this.root;
  }
}
