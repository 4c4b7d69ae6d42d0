/*
 * Shows the third-party libraries as a list; each row has buttons that open the license page or
 * the project page in a Custom Tab. The screen draws edge to edge. The toolbar is pushed below the
 * status bar by a top margin, and the list is padded on the sides by the navigation bar insets.
 * While scrolling, the background changes between two surface colors, one at the top of the list
 * and one when scrolled down.
 */
package zalbevik.android.gradehelper.utilities

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.R
import databinding.ActivityLibrariesBinding
import view.extensions.colorTransition
import view.extensions.StatusBarColorizer.colorize
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import helpers.AppLiveDataSetup

class LibrariesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLibrariesBinding

    /**
     * These getters run on every access, so they read the current surface colors for this context
     * each time.
     */
    private val surface2Color: Int
        @ColorInt
        get() = SurfaceColors.SURFACE_2.getColor(this)

    private val surface0Color: Int
        @ColorInt
        get() = SurfaceColors.SURFACE_0.getColor(this)

    /**
     * Both callers wrap this in try/catch, so a failure to launch is silently dropped.
     */
    private fun openCustomTab(url: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        ThemeManager.applyThemeOption(this)

        binding = ActivityLibrariesBinding.inflate(layoutInflater)
        val root: View = binding.root
        setContentView(root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Changes to the items don't resize the RecyclerView itself.
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = LibrariesAdapter()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips callbacks with no vertical movement. An offset of 0 means the list is at
                // the top, which gives surface0; any other offset gives surface2.
                if (dy != 0) {
                    val scrolledDistance = recyclerView.computeVerticalScrollOffset()
                    root.colorTransition(if (scrolledDistance == 0) surface0Color else surface2Color)
                }
            }
        })
        // Starts with the top-of-list color to match the unscrolled state.
        root.setBackgroundColor(surface0Color)
        binding.recyclerView.setBackgroundColor(surface0Color)
        AppLiveDataSetup.setup(this)
        colorize(this, true, surface0Color)

        // Runs on each insets dispatch. The toolbar's top margin takes the system bar top inset,
        // and the list gets left and right padding from the navigation bar, as in landscape. The
        // insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { _, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val navigationBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = systemBarsInsets.top

            binding.recyclerView.setPaddingLeft(navigationBarsInsets.left)
            binding.recyclerView.setPaddingRight(navigationBarsInsets.right)

            insets
        }
    }

    /**
     * The up arrow closes the screen; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each item is an array of name, license URL and project URL, read by index 0, 1 and 2 in
     * binding and in the link methods.
     */
    private inner class LibrariesAdapter : RecyclerView.Adapter<LibrariesAdapter.LibraryViewHolder>() {

        private val items: ArrayList<Array<String>> = buildLibraryList()

        private fun buildLibraryList(): ArrayList<Array<String>> {
            val list = ArrayList<Array<String>>()
            list.add(arrayOf("Material Dialogs", "https://github.com/afollestad/material-dialogs/blob/master/LICENSE.txt", "https://github.com/afollestad/material-dialogs"))
            list.add(arrayOf("jsoup", "https://jsoup.org/license", "https://jsoup.org"))
            list.add(arrayOf("FloatingActionButton", "https://github.com/Clans/FloatingActionButton/blob/master/LICENSE", "https://github.com/Clans/FloatingActionButton"))
            list.add(arrayOf("CircleImageView", "https://github.com/hdodenhof/CircleImageView/blob/master/LICENSE.txt", "https://github.com/hdodenhof/CircleImageView"))
            list.add(arrayOf("Glide", "https://github.com/bumptech/glide/blob/master/LICENSE", "https://github.com/bumptech/glide"))
            list.add(arrayOf("Material DateTime Picker", "https://github.com/wdullaer/MaterialDateTimePicker/blob/master/LICENSE", "https://github.com/wdullaer/MaterialDateTimePicker"))
            list.add(arrayOf("MPAndroidChart", "https://github.com/PhilJay/MPAndroidChart/blob/master/LICENSE", "https://github.com/PhilJay/MPAndroidChart"))
            return list
        }

        /**
         * Opens the license URL (index 1) and ignores any error.
         */
        private fun openLicenseLink(parent: LibrariesActivity, data: Array<String>, anchor: View?) {
            try {
                parent.openCustomTab(data[1])
            } catch (e: Exception) {
                // Ignore failures to open the link
            }
        }

        /**
         * Opens the project URL (index 2) and ignores any error.
         */
        private fun openProjectLink(parent: LibrariesActivity, data: Array<String>, anchor: View?) {
            try {
                parent.openCustomTab(data[2])
            } catch (e: Exception) {
                // Ignore failures to open the link
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)

            val contactView = inflater.inflate(R.layout.item_library, parent, false)

            return LibraryViewHolder(contactView)
        }

        /**
         * The divider is hidden only on the last row. With 7 items, position 6 gives 7 >= 7, so
         * GONE. Holders are recycled, so visibility is set in both branches.
         */
        override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
            val i = items[position]

            holder.titleView.text = i[0]
            // Listeners are set on every bind so that a recycled holder opens the links of its
            // current row.
            holder.licenseButton.setOnClickListener { view -> openLicenseLink(this@LibrariesActivity, i, view) }
            holder.sourceButton.setOnClickListener { view -> openProjectLink(this@LibrariesActivity, i, view) }

            if (position + 1 >= itemCount) {
                holder.divider.visibility = View.GONE
            } else {
                holder.divider.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up the row's views once per holder, not on every bind.
         */
        inner class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.libraryTitle)
            val licenseButton: AppCompatButton = itemView.findViewById(R.id.licenseButton)
            val sourceButton: AppCompatButton = itemView.findViewById(R.id.sourceButton)
            val divider: View = itemView.findViewById(R.id.divider)
        }
    }
}
