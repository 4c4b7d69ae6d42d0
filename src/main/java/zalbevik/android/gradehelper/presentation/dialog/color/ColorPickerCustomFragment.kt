/*
 * Lets the user pick a custom color by typing a hex value or dragging red, green and blue sliders,
 * keeping both inputs in step through the activity-scoped ColorPickerViewModel. Hex edits are
 * parsed and pushed to the view model, whose observer repaints the preview and moves the sliders.
 * A user drag rewrites the hex text, which sends the color back through the same path. Scroll
 * position and a back-button request go to the activity's fragment manager as fragment results.
 */
package zalbevik.android.gradehelper.presentation.dialog.color

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.databinding.ColorPickerCustomBinding
import com.google.android.material.slider.Slider
import view.extensions.setPaddingBottom
import java.util.Locale
import kotlin.math.round

class ColorPickerCustomFragment : Fragment() {

    private var binding: ColorPickerCustomBinding? = null
    /**
     * Throws if touched before onCreateView or after onDestroyView, when binding is null.
     */
    private val requireBinding get() = binding!!

    /**
     * Scoped to the host activity, so any other fragment using this view model in that activity
     * sees the same selected color.
     */
    private val requireViewModel by activityViewModels<ColorPickerViewModel>()

    private val hexTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}

        // Every edit, including partial ones, selects a color: "FF8000" parses to orange, while
        // "FF8" or an empty field fails parsing and selects dark gray.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val newColor = try {
                Color.parseColor("#${s.toString()}")
            } catch (e: IllegalArgumentException) {
                Color.DKGRAY
            }
            requireViewModel.selectColor(newColor)
        }
    }
    /**
     * One listener serves all three sliders, because each label update reads every slider rather
     * than only the one that moved.
     */
    private val sliderListener: Slider.OnChangeListener =
        Slider.OnChangeListener { slider, value, fromUser ->
            updateValueLabels(slider, value, fromUser)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ColorPickerCustomBinding.inflate(inflater, container, false)

        // Add listeners
        requireBinding.hexValue.addTextChangedListener(hexTextWatcher)
        requireBinding.redSlider.addOnChangeListener(sliderListener)
        requireBinding.greenSlider.addOnChangeListener(sliderListener)
        requireBinding.blueSlider.addOnChangeListener(sliderListener)
        requireBinding.root.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                sendScrollPosition(scrollY)
            }
        )

        // Handle system bar insets
        val rollViewPadding = requireBinding.root.paddingBottom
        // The base padding is captured once outside the listener, so repeated inset passes give 16
        // + 48 = 64 each time instead of growing.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.root) { view, insets ->
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            view.setPaddingBottom(rollViewPadding + navBarHeight)
            insets
        }

        // Handle value observing
        observeColor()

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Saves the last scroll offset, then sends the back-button request carrying true under the
     * scroll-position key.
     */
    override fun onPause() {
        super.onPause()
        sendScrollPosition(requireBinding.root.scrollY)
        activity
            ?.supportFragmentManager
            ?.setFragmentResult(
                "ColorPickerDialog:ACTION_REQUEST_BACK_BUTTON",
                bundleOf("ColorPickerDialog:RESULT_SCROLL_POSITION" to true)
            )
    }

    private fun sendScrollPosition(scrollY: Int) {
        val state = bundleOf("ColorPickerDialog:RESULT_SCROLL_POSITION" to scrollY)
        activity?.supportFragmentManager?.setFragmentResult(
            "ColorPickerDialog:ACTION_SCROLL_CHANGED",
            state
        )
    }

    private fun observeColor() {
        // Seeds the hex field once, dropping alpha: 0xFF336699 shows as "336699"; setting the text
        // fires the watcher, which reselects the same color.
        requireViewModel.selectedColor.value?.let {
            val color = it and 0x00FFFFFF
            requireBinding.hexValue.text = String.format("%06X", color)
        }

        // Sliders are set in code here, so their listener gets fromUser false and leaves the hex
        // text alone, stopping an endless hex-slider loop.
        requireViewModel.selectedColor.observe(viewLifecycleOwner) { newColor ->
            requireBinding.colorPreview.setCardBackgroundColor(newColor)
            requireBinding.redSlider.value = Color.red(newColor).toFloat()
            requireBinding.greenSlider.value = Color.green(newColor).toFloat()
            requireBinding.blueSlider.value = Color.blue(newColor).toFloat()
        }
    }

    private fun updateValueLabels(
        slider: Slider,
        value: Float,
        fromUser: Boolean,
    ) {
        val red = round(requireBinding.redSlider.value).toInt()
        val green = round(requireBinding.greenSlider.value).toInt()
        val blue = round(requireBinding.blueSlider.value).toInt()

        if (fromUser) {
            // Red 255, green 128, blue 0 gives "FF8000"; the mask keeps the alpha byte out of the
            // six digits.
            val hex = Color.rgb(red, green, blue) and 0x00FFFFFF
            requireBinding.hexValue.text = String.format("%06X", hex)
        }

        requireBinding.redValue.text = String.format(Locale.getDefault(), "%d", red)
        requireBinding.greenValue.text = String.format(Locale.getDefault(), "%d", green)
        requireBinding.blueValue.text = String.format(Locale.getDefault(), "%d", blue)
    }
}
