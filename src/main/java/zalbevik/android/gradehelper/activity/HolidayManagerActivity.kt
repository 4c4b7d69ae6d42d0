/*
 * Shows the user's holidays in a scrolling list, opens a holiday entry through EntityNavigator
 * when a row or the add button is tapped, and passes a row's action button tap to the view model's
 * deleteHoliday. onCreate builds the adapter and its click callbacks first, then setupViews attaches
 * that adapter and applies colours and window insets, and observeViewModel feeds each holiday list
 * from the view model into the adapter. The inner adapter diffs each new list on a background
 * thread through AsyncListDiffer and binds rows from the differ's current list.
 */
package zalbevik.android.gradehelper.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.PlannerHolidayViewModel
import app.billing.PlannerHolidayViewModelFactory
import com.google.android.material.elevation.SurfaceColors
import databinding.HolidayItemBinding
import databinding.HolidayManagerBinding
import zalbevik.android.gradehelper.realm.Holiday
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import navigation.EntityNavigator

class HolidayManagerActivity : AppCompatActivity() {

    private lateinit var binding: HolidayManagerBinding

    /**
     * Created lazily on first access; the cast means the running Application must be a
     * MyApplication, otherwise that first access throws ClassCastException.
     */
    private val viewModel: PlannerHolidayViewModel by viewModels {
        PlannerHolidayViewModelFactory(application, (application as MyApplication).plannerRepository, (application as MyApplication).holidayRepository)
    }

    /**
     * Must be assigned in onCreate before setupViews and observeViewModel, which both read it.
     */
    private lateinit var listAdapter: HolidayAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the window is edge to edge before any content is attached;
        // the inset listener in setupViews then supplies the spacing the system bars would
        // otherwise cover.
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Runs before the layout is inflated below.
        ThemeManager.applyThemeOption(this)

        binding = HolidayManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        listAdapter = HolidayAdapter()
        listAdapter.onItemClick = { holiday ->
            EntityNavigator.start(this, bundleOf("entity_type" to 9, "entity_id" to holiday.id))
        }
        listAdapter.onActionClick = { holiday ->
            viewModel.deleteHoliday(holiday)
        }

        setupViews()

        observeViewModel()
    }

    private fun setupViews() {
        binding.root.setBackgroundColor(getBackgroundColor())
        binding.holidayList.setBackgroundColor(getBackgroundColor())

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The status bar gets the same flat surface colour as the root, matching the unscrolled
        // state.
        StatusBarColorizer.colorize(this, true, getBackgroundColor())

        StatusBarColorizer.colorize(this, true, getBackgroundColor())

        binding.holidayList.layoutManager = LinearLayoutManager(this)
        binding.holidayList.adapter = listAdapter
        binding.holidayList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll callbacks with no vertical movement are ignored, so horizontal or
                // zero-distance callbacks never restart the colour animation.
                if (dy == 0) return
                // An offset of 0 means the list is at its top, so the root fades back to the flat
                // colour; any positive offset switches it to the raised surface colour.
                val scrollOffset = recyclerView.computeVerticalScrollOffset()
                binding.root.colorTransition(
                    if (scrollOffset == 0) getBackgroundColor() else getScrolledBackgroundColor()
                )
            }
        })

        binding.fab.setOnClickListener {
            EntityNavigator.start(this, bundleOf("entity_type" to 9))
        }

        val list = binding.holidayList
        // The original padding and fab margins are read once, outside the listener, so every inset
        // pass adds to fixed base values; with a bottom padding of 16 and a bottom inset of 48
        // each pass yields 64 rather than 64, then 112.
        val paddingLeft = list.paddingLeft
        val paddingRight = list.paddingRight
        val paddingBottom = list.paddingBottom
        val fabMarginBottom = (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val fabMarginLeft = (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val fabMarginRight = (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        // Offset the toolbar, list and fab by the system bar and cutout insets on top of their initial spacing
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutouts = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            val insetTop = systemBars.top
            val insetBottom = systemBars.bottom
            // Side offsets use only the display cutout, while top and bottom use the system bars.
            val insetLeft = cutouts.left
            val insetRight = cutouts.right

            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = insetTop

            list.setPaddingLeft(paddingLeft + insetLeft)
            list.setPaddingRight(paddingRight + insetRight)
            list.setPaddingBottom(paddingBottom + insetBottom)

            (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                bottomMargin = fabMarginBottom + insetBottom
                leftMargin = fabMarginLeft + insetLeft
                rightMargin = fabMarginRight + insetRight
            }

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun getScrolledBackgroundColor(): Int = SurfaceColors.SURFACE_2.getColor(this)

    private fun getBackgroundColor(): Int = SurfaceColors.SURFACE_0.getColor(this)

    private fun observeViewModel() {
        viewModel.holidays.observe(this) { holidays ->
            listAdapter.submitList(holidays)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes this screen; any other item reports false as
            // unhandled.
            android.R.id.home -> {
                finish()
                true
            }

            else -> false
        }
    }

    private inner class HolidayAdapter : RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder>() {

        var onItemClick: ((Holiday) -> Unit)? = null

        var onActionClick: ((Holiday) -> Unit)? = null

        private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

        /**
         * Diffs are computed off the main thread and the resulting change notifications go to this
         * adapter; currentList only changes once a diff has been applied.
         */
        private val differ = AsyncListDiffer(this, HolidayDiffCallback())

        fun submitList(holidays: List<Holiday>) {
            // Submitting the same list instance that is already current is ignored by
            // AsyncListDiffer, so callers must pass a new list to trigger an update.
            differ.submitList(holidays)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolidayViewHolder {
            val itemView = HolidayItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return HolidayViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: HolidayViewHolder, position: Int) {
            // Reads from the differ's current list rather than a local copy, keeping positions
            // consistent with the notifications the differ has sent.
            holder.bind(differ.currentList[position])
        }

        override fun getItemCount(): Int = differ.currentList.size

        private inner class HolidayDiffCallback : DiffUtil.ItemCallback<Holiday>() {
            override fun areItemsTheSame(oldItem: Holiday, newItem: Holiday): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Holiday, newItem: Holiday): Boolean {
                return oldItem.id == newItem.id
            }
        }

        inner class HolidayViewHolder(private val binding: HolidayItemBinding) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Click listeners are set again on every bind because view holders are recycled, so
             * each lambda must capture the holiday now shown in this row.
             */
            fun bind(holiday: Holiday) {
                val start = holiday.startDate
                val end = holiday.endDate
                // Both dates use the device locale's medium date style, and the two formatted
                // dates are shown with an arrow between them.
                val startFormatted = dateFormatter.format(start)
                val endFormatted = dateFormatter.format(end)

                binding.name.text = holiday.name
                binding.dates.text = "$startFormatted  \u2794  $endFormatted"

                binding.action.setOnClickListener { onActionClick?.invoke(holiday) }
                itemView.setOnClickListener { onItemClick?.invoke(holiday) }
            }
        }
    }
}
