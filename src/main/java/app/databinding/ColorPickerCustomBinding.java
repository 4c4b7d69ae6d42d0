/*
 * Binds the color_picker_custom layout. inflate creates the layout, and bind looks up the hex
 * field, the preview card, the three sliders and their three value labels by id, in that order,
 * stopping at the first one that is absent. The views found are handed to the constructor, which
 * keeps them in public final fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import zalbevik.android.gradehelper.R;

/**
 * The colour picker's custom page (ColorPickerCustomFragment): the hex field, the preview card and the red, green
 * and blue sliders with their labels. The hex field is an EditText, bound as a TextView so that its text takes a
 * string.
 */
public final class ColorPickerCustomBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView hexValue;

  @NonNull
  public final MaterialCardView colorPreview;

  @NonNull
  public final Slider redSlider;

  @NonNull
  public final Slider greenSlider;

  @NonNull
  public final Slider blueSlider;

  @NonNull
  public final TextView redValue;

  @NonNull
  public final TextView greenValue;

  @NonNull
  public final TextView blueValue;

  private ColorPickerCustomBinding(@NonNull NestedScrollView rootView, @NonNull TextView hexValue,
      @NonNull MaterialCardView colorPreview, @NonNull Slider redSlider, @NonNull Slider greenSlider,
      @NonNull Slider blueSlider, @NonNull TextView redValue, @NonNull TextView greenValue,
      @NonNull TextView blueValue) {
    this.rootView = rootView;
    this.hexValue = hexValue;
    this.colorPreview = colorPreview;
    this.redSlider = redSlider;
    this.greenSlider = greenSlider;
    this.blueSlider = blueSlider;
    this.redValue = redValue;
    this.greenValue = greenValue;
    this.blueValue = blueValue;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerCustomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so that the layout's own root is returned. The root is added to the
    // parent by hand when asked.
    View root = inflater.inflate(R.layout.color_picker_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerCustomBinding bind(@NonNull View rootView) {
    // id is declared without a value because each lookup assigns it first, so at any break it
    // holds the id that was not found. For example, if the green value label is missing, the first
    // six lookups succeed and the message names color_custom_green_value.
    int id;
    missingId: {
      id = R.id.color_custom_hex;
      // Ids and field names differ throughout this binding: the hex field is looked up as
      // color_custom_hex but stored as hexValue.
      TextView hexValue = ViewBindings.findChildViewById(rootView, id);
      if (hexValue == null) {
        break missingId;
      }
      id = R.id.color_custom_preview;
      MaterialCardView colorPreview = ViewBindings.findChildViewById(rootView, id);
      if (colorPreview == null) {
        break missingId;
      }
      id = R.id.color_custom_red;
      Slider redSlider = ViewBindings.findChildViewById(rootView, id);
      if (redSlider == null) {
        break missingId;
      }
      id = R.id.color_custom_green;
      Slider greenSlider = ViewBindings.findChildViewById(rootView, id);
      if (greenSlider == null) {
        break missingId;
      }
      id = R.id.color_custom_blue;
      Slider blueSlider = ViewBindings.findChildViewById(rootView, id);
      if (blueSlider == null) {
        break missingId;
      }
      id = R.id.color_custom_red_value;
      TextView redValue = ViewBindings.findChildViewById(rootView, id);
      if (redValue == null) {
        break missingId;
      }
      id = R.id.color_custom_green_value;
      TextView greenValue = ViewBindings.findChildViewById(rootView, id);
      if (greenValue == null) {
        break missingId;
      }
      id = R.id.color_custom_blue_value;
      TextView blueValue = ViewBindings.findChildViewById(rootView, id);
      if (blueValue == null) {
        break missingId;
      }
      // Reached only when all eight lookups succeeded. The root must be a NestedScrollView for
      // this cast.
      return new ColorPickerCustomBinding((NestedScrollView) rootView, hexValue, colorPreview, redSlider,
          greenSlider, blueSlider, redValue, greenValue, blueValue);
    }
    // getResourceName gives the full resource name of the id, so the message shows which of the
    // eight views is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
