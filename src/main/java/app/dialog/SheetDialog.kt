/*
 * Base bottom-sheet fragment that applies the app's sheet theme and caps the window width at
 * 480dp. Once the sheet is shown, it expands the sheet and sets whether it can be dragged,
 * according to the two constructor flags (expand on and drag off by default). Subclasses get
 * helpers for surface and stroke colors that switch on night mode, and one that hides the
 * keyboard.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.livedata.ThemeUtils
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.elevation.SurfaceColors
import view.extensions.DimensionUtil
import view.extensions.NightModeUtils

open class SheetDialog constructor(
    private val expandOnShow: Boolean = true,
    private val draggable: Boolean = false
) : BottomSheetDialogFragment() {
    protected fun backgroundColor() : Int {
        // Without a context, the light surface color is used.
        return if (context?.let { NightModeUtils.isNightMode(it) } == true) {
            // In night mode the background is a translucent white overlay rather than a theme
            // color.
            Color.parseColor("#10ffffff")
        } else {
            SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    protected fun strokeColor() : Int {
        return if (context?.let { NightModeUtils.isNightMode(it) } == true) {
            // Night mode uses the outline-variant attribute and day mode the surface-variant one,
            // both resolved from the current theme.
            ThemeUtils.resolveThemeAttribute(requireContext(), zalbevik.android.gradehelper.R.attr.colorOutlineVariant)
        } else {
            ThemeUtils.resolveThemeAttribute(requireContext(), zalbevik.android.gradehelper.R.attr.colorSurfaceVariant)
        }
    }

    /**
     * Hides the soft keyboard of the view that has focus in the activity, if any.
     */
    protected fun hideKeyboard() {
        val view = activity?.currentFocus ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the style in onCreate means the theme field already holds it when onCreateDialog
        // passes it to BottomSheetDialog.
        setStyle(STYLE_NORMAL, zalbevik.android.gradehelper.R.style.BottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Width is the screen width or 480dp converted to pixels, whichever is smaller, and height
        // fills the window.
        val width =
            if (resources.displayMetrics.widthPixels < DimensionUtil.dpToPx(480)) {
                resources.displayMetrics.widthPixels
            } else {
                DimensionUtil.dpToPx(480)
            }
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        dialog.setOnShowListener { di: DialogInterface ->
            val sheetLayout = (di as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)

            sheetLayout?.let {
                val behavior = BottomSheetBehavior.from(it)

                // Expand the sheet fully once it is shown
                if (this.expandOnShow) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

                behavior.isDraggable = this.draggable
            }
        }

        return dialog
    }

    companion object
}
