/*
 * Lists the .jpg, .jpeg and .png files found by MetadataUtils.findFiles in a RecyclerView backed
 * by MetadataAdapter, and rescans on every onResume and after each delete attempt. The adapter
 * reports back through three callbacks: its item count toggles the empty-state view, open hands
 * the file to MetadataUtils.openFile, and delete asks for confirmation in a dialog first.
 * Scrolling tints the background, and window insets move the toolbar and pad the list. onCreate
 * must create the adapter before setupViews runs, because setupViews attaches the adapter and its
 * listeners.
 */
package zalbevik.android.gradehelper.metadata

import zalbevik.android.gradehelper.metadata.MetadataAdapter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.elevation.SurfaceColors

import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.ThemeManager

import databinding.ActivityImageMetadataBinding

import alert.DialogFactory

import view.extensions.colorTransition
import view.extensions.StatusBarColorizer.colorize as applySystemBarsColor
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight

import ui.configureWindow

class ImageMetadataActivity : AppCompatActivity() {
    companion object {
        /**
         * The suffixes handed to MetadataUtils.findFiles on each rescan.
         */
        private val SUPPORTED_EXTENSIONS = listOf(".jpg", ".jpeg", ".png")
    }

    private lateinit var binding: ActivityImageMetadataBinding
    private lateinit var listAdapter: MetadataAdapter

    private fun setupViews() = with(binding) {
        // Hidden until the adapter's count callback decides whether the list is empty.
        includedList.root.visibility = View.GONE
        includedList.title.setText(R.string.msg_nothing_to_show)
        includedList.description.setText(R.string.desc_empty_metadata_list)

        Glide.with(this@ImageMetadataActivity)
            .load(R.drawable.ill_camera)
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .into(binding.includedList.image)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this@ImageMetadataActivity)
        recyclerView.adapter = listAdapter

        // Any count above zero hides the empty state, and a count of 0 shows it.
        listAdapter.setCountListener { count ->
            binding.includedList.root.visibility = when (count > 0) { true -> View.GONE else -> View.VISIBLE }
        }

        listAdapter.setOpenListener { file ->
            MetadataUtils.openFile(this@ImageMetadataActivity, file)
        }

        listAdapter.setDeleteListener { file ->
            DialogFactory.create(
                this@ImageMetadataActivity,
                icon = R.drawable.ill_delete_generic,
                titleTextId = R.string.title_warning_file_delete,
                contentTextId = R.string.desc_warning_metadata_file_deletion,
                positiveButtonTextId = R.string.action_delete_file,
                onPositiveClickCallback = {
                    if (!file.delete()) {
                        Toast.makeText(this@ImageMetadataActivity, R.string.error, Toast.LENGTH_SHORT).show()
                    }

                    loadImages()
                },
                negativeButtonTextId = R.string.action_cancel,
            ).show()
        }

        // Tint the background depending on whether the list is scrolled to the top
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Calls with no vertical movement are skipped. Otherwise the offset picks the
                // tint: 0 gives surface 0, and any offset above 0, such as 1 px, gives surface 2.
                if (dy != 0) {
                    val offset = recyclerView.computeVerticalScrollOffset()

                    binding.root.colorTransition(
                        if (offset == 0) resolveSurface0Color()
                        else resolveSurface2Color()
                    )
                }
            }
        })

        // Starts with the colour for an unscrolled list, to match what the scroll listener sets at
        // offset 0.
        binding.root.setBackgroundColor(resolveSurface0Color())
        binding.recyclerView.setBackgroundColor(resolveSurface0Color())
        configureWindow(this@ImageMetadataActivity)
        applySystemBarsColor(this@ImageMetadataActivity, true, resolveSurface0Color())

        // Read once, outside the listener, so each inset dispatch adds to the original padding.
        // With 16 px padding and a 48 px bottom inset the result is 64 px every time, instead of
        // growing with each call.
        val paddingLeft = binding.recyclerView.paddingLeft
        val paddingRight = binding.recyclerView.paddingRight
        val paddingBottom = binding.recyclerView.paddingBottom
        // Push the toolbar below the status bar and pad the list by the remaining insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { _, windowInsets ->
            val top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val left = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val right = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout()).right

            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = top

            binding.recyclerView.setPaddingLeft(paddingLeft + left)
            binding.recyclerView.setPaddingRight(paddingRight + right)
            binding.recyclerView.setPaddingBottom(paddingBottom + bottom)

            // The insets are returned unconsumed, so they still reach other listeners.
            windowInsets
        }
    }

    private fun resolveSurface2Color() = SurfaceColors.SURFACE_2.getColor(this)
    private fun resolveSurface0Color() = SurfaceColors.SURFACE_0.getColor(this)

    /**
     * Replaces the adapter's whole content with a fresh scan.
     */
    private fun loadImages() {
        val filesList = MetadataUtils.findFiles(this, SUPPORTED_EXTENSIONS)
        listAdapter.submitFiles(filesList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)

        listAdapter = MetadataAdapter(this@ImageMetadataActivity)
        binding = ActivityImageMetadataBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupViews()
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Rescanning here picks up files that were added or removed while the activity was in the
        // background.
        loadImages()
    }
}
