/*
 * Shows the available grading scales as a checkable list and saves the one the user confirms.
 * onCreate seeds the adapter's checkmark from the "pref_grade_helper_identifier" preference. It
 * also sets up scroll-based background tinting and padding for the system-bar insets. Tapping a
 * row opens a bottom-sheet confirmation. On OK the identifier is resolved through
 * GradeScale.forIdentifier: a resolved scale is saved to preferences, handed to
 * MyApplication.setHelper and marked in the list, and an unresolved one only raises a toast. The
 * dialog and the adapter share the listAdapter field, which is assigned before the list is
 * attached.
 */
package zalbevik.android.gradehelper.utilities.gradehelper

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityGradingSystemChooserBinding
import helpers.AppLiveDataSetup
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import preferences.AppPreferences
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight

class GradingSystemChooserActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGradingSystemChooserBinding
    private lateinit var listAdapter: GradingSystemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // With edge-to-edge on, the layout extends behind the status and navigation bars, which is
        // why the inset listener further down pads the content back out of those areas.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)

        binding = ActivityGradingSystemChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listAdapter = GradingSystemAdapter()
        // When nothing has been saved yet, "system_10points_asc" is used, so on first launch the
        // row with that Identifier carries the checkmark.
        listAdapter.setSelectedIdentifier(
            AppPreferences.getPreferences(this).getString(
                "pref_grade_helper_identifier",
                "system_10points_asc"
            )
        )
        binding.recyclerView.adapter = listAdapter
        // The list itself never scrolls vertically, so the enclosing NestedScrollView handles all
        // scrolling and its scroll listener sees every movement.
        binding.recyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }

        // Only the exact top position (scrollY == 0) fades the root back to SURFACE_0, and any
        // scrolled position uses the SURFACE_2 tint.
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            binding.root.colorTransition(
                if (scrollY == 0) surface0Color else surface2Color
            )
        })

        AppLiveDataSetup.setup(this)

        StatusBarColorizer.colorize(this, true, surface0Color)
        binding.root.setBackgroundColor(surface0Color)
        binding.scrollView.setBackgroundColor(surface0Color)

        // Read once, outside the listener, so each inset dispatch adds the bottom inset to the
        // original padding instead of stacking on its own result. For example, with 16px of
        // padding and a 48px navigation bar, every dispatch sets 64px rather than 64px and then
        // 112px.
        val initialPaddingBottom = binding.recyclerView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val safeMarginTop = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            ).top
            val bottomInset = windowInsets
                .getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // The side padding comes only from the display cutout, while the top and bottom values
            // come from the system bars.
            val safeMarginLeft =
                windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val safeMarginRight =
                windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).right

            (binding.toolbar.layoutParams as? RelativeLayout.LayoutParams)?.topMargin = safeMarginTop

            // Fix content floating over the safe UI areas
            val recyclerView = binding.recyclerView
            recyclerView.setPaddingLeft(safeMarginLeft)
            recyclerView.setPaddingRight(safeMarginRight)
            recyclerView.setPaddingBottom(initialPaddingBottom + (bottomInset))

            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    /**
     * Only the toolbar's up arrow is handled here, and it closes the activity; every other item
     * goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both getters resolve the color on each access rather than caching it, so they follow the
     * activity's current theme.
     */
    private val surface0Color: Int
        get() = SurfaceColors.SURFACE_0.getColor(this)

    private val surface2Color: Int
        get() = SurfaceColors.SURFACE_2.getColor(this)

    /**
     * Nothing is stored until OK is pressed, and Cancel leaves both the preference and the
     * checkmark as they were.
     */
    private fun showConfirmDialog(identifier: String) {
        val materialDialog = MaterialDialog(this@GradingSystemChooserActivity, BottomSheet(LayoutMode.WRAP_CONTENT))
        materialDialog.cornerRadius(null, R.dimen.dialog_corner_radius)
        materialDialog.title(R.string.change_grading_system)
        materialDialog.message(R.string.change_grading_system_explanation)
        materialDialog.negativeButton(R.string.cancel)
        materialDialog.positiveButton(R.string.component_ok_positive_action) {
            // If forIdentifier returns null, the preference, the helper and the checkmark all stay
            // unchanged, and only the toast below is shown.
            GradeScale
                .forIdentifier(identifier)?.let {
                    AppPreferences.getPreferences(this)
                        .edit {
                            putString("pref_grade_helper_identifier", identifier)
                        }
                    MyApplication.setHelper(it)
                    listAdapter.setSelectedIdentifier(identifier)
                }
                ?: run {
                    Toast.makeText(
                        this@GradingSystemChooserActivity,
                        R.string.grading_system_name_not_recognized,
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
        materialDialog.show()
    }

    private inner class GradingSystemAdapter :
        RecyclerView.Adapter<GradingSystemAdapter.GradingSystemViewHolder>() {

        /**
         * filterIsInstance keeps only the Bundle entries from getAllBundles and drops any other
         * element, including nulls, so positions in the list match this filtered list.
         */
        private val items =
            GradeScale.getAllBundles(this@GradingSystemChooserActivity).filterIsInstance<Bundle>()
        private var selectedIdentifier: String? = null

        /**
         * notifyDataSetChanged rebinds every row, which clears the old checkmark and draws the new
         * one in a single pass.
         */
        fun setSelectedIdentifier(identifier: String?) {
            selectedIdentifier = identifier
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): GradingSystemViewHolder {
            return GradingSystemViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.single_selection_dialog_item,
                    viewGroup,
                    false
                )
            )
        }

        override fun onBindViewHolder(gradingSystemViewHolder: GradingSystemViewHolder, i: Int) {
            val item = items[i]
            val identifier =
                item.getString("Identifier", "")
            gradingSystemViewHolder.titleView.text =
                item.getString("Title", "")
            gradingSystemViewHolder.subtitleView.text =
                item.getString("Subtitle", "")
            // Only the row whose Identifier equals the stored value shows the check. When no value
            // is stored, no row shows it.
            if (selectedIdentifier != null && selectedIdentifier == identifier) {
                gradingSystemViewHolder.checkIcon.visibility = View.VISIBLE
            } else {
                gradingSystemViewHolder.checkIcon.visibility = View.GONE
            }
            // Only the last row hides its divider. INVISIBLE keeps the divider's space, so every
            // row keeps the same height. For example, with 4 items only i = 3 hides it.
            if (i + 1 >= items.size) {
                gradingSystemViewHolder.divider.visibility = View.INVISIBLE
            } else {
                gradingSystemViewHolder.divider.visibility = View.VISIBLE
            }
            // The listener reads the Identifier from this row's bundle, so the confirmation dialog
            // always refers to the row that was tapped.
            gradingSystemViewHolder.itemView.setOnClickListener {
                showConfirmDialog(
                    item.getString("Identifier", "")
                )
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class GradingSystemViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById<TextView>(R.id.dialog_item_title)
            val subtitleView: TextView = itemView.findViewById<TextView>(R.id.dialog_item_subtitle)
            val checkIcon: ImageView = itemView.findViewById<ImageView>(R.id.dialog_item_icon)
            val divider: View = itemView.findViewById<View>(R.id.dialog_item_divider)
        }
    }
}
