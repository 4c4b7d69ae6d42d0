/*
 * Shows every theme from ThemeManager in a list, lets the user apply one, and switches dark mode
 * and dynamic colors. Each change is saved and the app is relaunched, except dark mode changes on
 * API 26 and above. ThemeAdapter reads currentTheme and showAll from the activity to pick each
 * row's icon and tap action. onResume fills currentTheme, and observeShowAll updates showAll from
 * the purchase view model, so rows are rebound whenever either value changes. The window draws
 * edge to edge, and an insets listener pads the toolbar and list to stay clear of the system bars
 * and display cutouts.
 */
package zalbevik.android.gradehelper.settings

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.ThemeManager
import zalbevik.android.gradehelper.utilities.ThemeManager.Theme
import databinding.ActivityThemeChooserBinding
import alert.DialogFactory
import view.extensions.colorTransition
import view.extensions.StatusBarColorizer.colorize as colorizeStatusBar
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import helpers.AppLiveDataSetup
import preferences.AppPreferences

class ThemeChooserActivity : BillingHost() {

    private lateinit var listAdapter: ThemeAdapter
    private lateinit var binding: ActivityThemeChooserBinding
    /**
     * Identifier of the saved theme. It stays null until the first onResume, so no row shows the
     * check mark or the "already applied" toast before then.
     */
    private var currentTheme: String? = null

    inner class ThemeAdapter(private val context: Context) :
        RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder>() {

        /**
         * The theme list is read once, when the adapter is built, and is not reloaded later.
         */
        private val themes: List<Theme> = ThemeManager.getAllThemes(context)
        private var showAll = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.theme_chooser_item, parent, false)
            return ThemeViewHolder(view)
        }

        override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
            val theme = themes[position]
            // isDeletable is true only while showAll is false and the identifier is not "default".
            // Such rows get the trash icon and send taps to showInfoSheet. With showAll false,
            // "default" is the only theme that opens the apply dialog.
            val isDeletable = !showAll && "default" != theme.identifier
            val title = theme.getTitle(context)

            holder.titleView.text = title
            // When dark mode is on, the swatch uses colorNight, otherwise color.
            val color = when {
                ThemeManager.isDarkModeEnabled(context) -> {
                    theme.colorNight
                }

                else -> {
                    theme.color
                }
            }
            // The cast requires the row's theme_root_view background to be a GradientDrawable, or
            // binding throws ClassCastException.
            val gradientDrawable = holder.rootView.background as GradientDrawable
            gradientDrawable.setColor(color)

            holder.itemView.setOnClickListener {
                // The current-theme check comes first. If the applied theme is also deletable, a
                // tap on it only shows the toast and never opens the info sheet.
                when {
                    theme.identifier == currentTheme -> {
                        Toast.makeText(context, R.string.toast_theme_already_applied, Toast.LENGTH_SHORT).show()
                    }

                    isDeletable -> {
                        showInfoSheet()
                    }

                    else -> {
                        DialogFactory
                            .create(
                                context,
                                R.drawable.ic_rate_review_black_24dp,
                                R.string.theme_title,
                                R.string.dialog_theme_question,
                                R.string.dialog_button_apply,
                                { selectTheme(theme) },
                                R.string.dialog_button_cancel,
                            ).show()
                    }
                }

            }

            when {
                // The icon follows the same priority as the click handler. The check mark wins
                // over the trash icon, and other rows hide the icon with GONE.
                theme.identifier == currentTheme -> {
                    holder.iconView.setImageResource(R.drawable.ic_checked)
                    holder.iconView.visibility = View.VISIBLE
                }

                isDeletable -> {
                    holder.iconView.setImageResource(R.drawable.ic_trash_black_24dp)
                    holder.iconView.visibility = View.VISIBLE
                }

                else -> {
                    holder.iconView.visibility = View.GONE
                }
            }
        }

        override fun getItemCount(): Int {
            return themes.size
        }

        fun setShowAll(value: Boolean) {
            showAll = value
            // Every row's isDeletable depends on showAll, so the whole list is rebound instead of
            // single items.
            notifyDataSetChanged()
        }

        inner class ThemeViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            val titleView: TextView = v.findViewById(R.id.theme_title)
            val rootView: View = v.findViewById(R.id.theme_root_view)
            val iconView: ImageView = v.findViewById(R.id.theme_icon_view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is turned on before super.onCreate, and the theme option is applied before
        // the layout is inflated below.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        ThemeManager.applyThemeOption(this)

        listAdapter = ThemeAdapter(this)

        binding = ActivityThemeChooserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.themeList.setHasFixedSize(true)
        binding.themeList.adapter = listAdapter
        binding.themeList.layoutManager = LinearLayoutManager(this)
        binding.themeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Calls with dy 0 are skipped, so only real vertical scrolling changes the
                // background.
                if (dy == 0) return

                // At offset 0 the root fades back to surface 0, and anywhere below it fades to
                // surface 2. For example, after a 40 px scroll the offset is 40, so the root uses
                // surface 2, and after scrolling back to the top it returns to surface 0.
                val offset = recyclerView.computeVerticalScrollOffset()
                binding.root.colorTransition(
                    if (offset == 0) surface0Color else surface2Color,
                )
            }
        })

        binding.switchDarkMode.isChecked = ThemeManager.isDarkModeEnabled(this)
        binding.switchDynamicColors.isChecked = AppPreferences.getPreferences(this).getBoolean("pref_dynamic_color", false)

        binding.switchDarkMode.setOnCheckedChangeListener { _, value ->
            ThemeManager.setDarkModeEnabled(this, value, true)
            // Below API 26 the app is relaunched so the dark mode change takes effect. From API 26
            // on, only ThemeManager.setDarkModeEnabled is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                restartApp()
        }
        binding.switchDynamicColors.setOnCheckedChangeListener { _, value ->
            val prefs = AppPreferences.getPreferences(this)
            val editor = prefs.edit()
            editor.putBoolean("pref_dynamic_color", value)
            editor.apply()
            // The dynamic color flag is written with apply() before the relaunch. The new
            // activities then read it from the preferences.
            restartApp()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            // The dark mode row is hidden from API 29 up, and the dynamic colors row is hidden
            // below API 31.
            binding.rlDarkMode.visibility = View.GONE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            binding.layoutDynamicColors.visibility = View.GONE

        binding.root.setBackgroundColor(surface0Color)
        binding.themeList.setBackgroundColor(surface0Color)

        AppLiveDataSetup.setup(this)

        colorizeStatusBar(this, true, surface0Color)

        // Save original padding
        val initialLeftPadding = binding.themeList.paddingLeft
        // The padding from the layout is captured once, so each inset pass adds to that base
        // value. With 16 px of left padding and an 80 px cutout, the result is 96 px on every
        // pass, not 96 then 176.
        val initialRightPadding = binding.themeList.paddingRight
        val initialBottomPadding = binding.themeList.paddingBottom

        val darkModeHasStartMargin = binding.rlDarkMode.layoutParams is ViewGroup.MarginLayoutParams
        val darkModeHasEndMargin = binding.rlDarkMode.layoutParams is ViewGroup.MarginLayoutParams

        // Apply insets to root view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            // The top and bottom insets come from the system bars. The left and right insets come
            // only from display cutouts.
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val leftInset = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val rightInset = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).right

            // Adjust toolbar margin
            val toolbarLayoutParams = binding.toolbar.layoutParams
            // The status bar height becomes the toolbar's top margin, but only when its layout
            // params support margins.
            when (val lp = toolbarLayoutParams) {
                is ViewGroup.MarginLayoutParams -> lp.topMargin = statusBarHeight
            }

            // Adjust RecyclerView padding to account for cutouts and the system bars
            binding.themeList.setPaddingLeft(initialLeftPadding + leftInset)
            binding.themeList.setPaddingRight(initialRightPadding + rightInset)
            binding.themeList.setPaddingBottom(initialBottomPadding + bottomInset)

            // Returning the insets unchanged lets child views receive them too.
            insets
        }

        observeShowAll()
    }

    private fun observeShowAll() {
        // The transfer state is turned into lifecycle-aware LiveData. A null value counts as
        // false, which shows the trash icons.
        purchaseViewModel.transferState.asLiveData().observe(this) { b: Boolean? ->
            listAdapter.setShowAll(b ?: false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Both colors are looked up on each read, so they always match this activity's current theme.
     */
    private val surface2Color: Int
        get() = SurfaceColors.SURFACE_2.getColor(this)

    private val surface0Color: Int
        get() = SurfaceColors.SURFACE_0.getColor(this)

    override fun onResume() {
        super.onResume()
        currentTheme = ThemeManager.getSelectedTheme(this).identifier
        // Rows are rebound so the check mark moves to the theme read here, including when the user
        // returns from elsewhere.
        listAdapter.notifyDataSetChanged()
    }

    private fun selectTheme(theme: Theme) {
        try {
            // If saving throws, the user sees an error toast and no relaunch happens. The app
            // restarts only after the theme is stored.
            ThemeManager.saveSelectedTheme(this, theme)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.toast_operation_error, Toast.LENGTH_SHORT).show()
            return
        }
        restartApp()
    }

    private fun restartApp() {
        // The package's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP. If the launch
        // activity is already in the task, the activities above it, including this screen, are
        // finished.
        val intent = baseContext.packageManager.getLaunchIntentForPackage(
            baseContext.packageName
        )
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
