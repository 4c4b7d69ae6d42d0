/*
 * Shows the navigation list inside a side drawer and reports picks and drawer openings to the host
 * activity through DrawerCallbacks. onCreate builds the adapter and reads the saved "learned"
 * flag, and onCreateView puts the adapter in a RecyclerView, pads it for system-bar insets and
 * starts watching the selection. The host must call setUpDrawer with its DrawerLayout and Toolbar
 * to get the toggle and first-run opening; until then drawerLayout is null and the drawer counts
 * as closed. The highlighted entry follows two flows from view models held in the host activity's
 * store, so the activity's other screens share those instances.
 */
package zalbevik.android.gradehelper

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import app.databinding.RecyclerListBinding

import zalbevik.android.gradehelper.utilities.MyApplication

import view.extensions.NightModeUtils
import extensions.collectSelection
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setPaddingTop

import listener.NavigationListener

import app.navigation.NavigationAdapter
import app.navigation.NavigationIdentifier

import kotlinx.coroutines.launch
import preferences.AppPreferences

import app.billing.ProductStatusViewModel
import app.billing.ProductStatusViewModelFactory
import app.billing.ScheduleViewModelFactory2
import app.billing.TimetableViewModel

class NavigationDrawerFragment : Fragment(), LifecycleOwner {
    private var binding: RecyclerListBinding? = null

    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private lateinit var drawerAdapter: NavigationAdapter
    /**
     * Read from preferences in onCreate and set once the user first opens the drawer; while false,
     * setUpDrawer opens the drawer by itself.
     */
    private var drawerLearned: Boolean = false

    /**
     * True when the fragment is rebuilt from saved state, so a recreated screen does not pop the
     * drawer open again.
     */
    private var hasSavedState: Boolean = false

    /**
     * Scoped to the activity's ViewModelStore, so the factory runs only if the activity has no
     * TimetableViewModel yet; it gets its repositories from the MyApplication instance.
     */
    private val mainViewModel by createViewModelLazy(
        TimetableViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras }
    ) {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        ScheduleViewModelFactory2(
            application,
            app.plannerRepository,
            app.eventRepository,
            app.timetableRepository,
            app.collaborativeRepository,
            app.lessonRepository,
            app.holidayRepository
        )
    }

    private val navViewModel by createViewModelLazy(
        ProductStatusViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras }
    ) {
        val application = requireActivity().application
        val app = activity?.application as MyApplication
        ProductStatusViewModelFactory(
            application,
            app.createGradeRepository()
        )
    }

    /**
     * Taps on list entries reach the host with clicked = true; if the activity does not implement
     * DrawerCallbacks the tap goes nowhere.
     */
    private val itemListener = NavigationListener { item ->
        findCallbacks()?.onItemSelected(item, true)
    }

    fun isDrawerOpen(): Boolean {
        return drawerLayout != null && drawerLayout!!.isDrawerOpen(Gravity.START)
    }

    fun setUpDrawer(drawerLayout: DrawerLayout?, toolbar: Toolbar) {
        this.drawerLayout = drawerLayout
        val actionBar = (activity as? AppCompatActivity?)
            ?.supportActionBar
        actionBar?.apply {
            // The home/up button is shown and enabled only when a drawer layout exists, since only
            // then is there a toggle to handle it.
            setDisplayHomeAsUpEnabled(this@NavigationDrawerFragment.drawerLayout != null)
            setHomeButtonEnabled(this@NavigationDrawerFragment.drawerLayout != null)
        }

        drawerToggle = if (drawerLayout != null)
            DrawerToggleListener(toolbar, activity, drawerLayout)
        else
            null

        // On a first run with no saved state the drawer opens once; onDrawerOpened then saves the
        // flag so later runs skip this.
        if (!drawerLearned && !hasSavedState) {
            this.drawerLayout?.openDrawer(Gravity.START)
        }
        drawerToggle?.let {
            this.drawerLayout?.addDrawerListener(it)
        }

        // syncState is posted so it runs after the layout has restored its open or closed state,
        // keeping the toolbar icon in step with the drawer.
        this.drawerLayout?.post {
            drawerToggle?.syncState()
        }
    }

    private inner class DrawerToggleListener constructor(
        toolbar: Toolbar, activity: FragmentActivity?, layout: DrawerLayout
    ) : ActionBarDrawerToggle(
        activity, layout, toolbar, R.string.drawer_open, R.string.drawer_close
    ) {
        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            // Drawer events can come after the fragment is detached, when requireContext would
            // throw, so everything here is skipped then.
            if (isAdded) {
                if (!drawerLearned) {
                    drawerLearned = true
                    AppPreferences.getPreferences(requireContext())
                        .edit()
                        .putBoolean(PREF_DRAWER_LEARNED, true)
                        .apply()
                }
                // Rebuilding the menu lets onCreateOptionsMenu add the app menu now that the
                // drawer is open.
                this@NavigationDrawerFragment.activity?.invalidateOptionsMenu()
                findCallbacks()?.onDrawerOpened()
            }
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            if (isAdded) {
                // Rebuilds the menu so the drawer-only items are dropped while the drawer is
                // closed.
                this@NavigationDrawerFragment.activity?.invalidateOptionsMenu()
            }
        }
    }


    // Fragment lifecycle
    // ==================
    companion object {
        private const val PREF_DRAWER_LEARNED = "navigation_drawer_learned"
    }

    // - Superclass functions overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // setHasOptionsMenu waits until the activity has reached STARTED.
        activity?.lifecycleScope?.launchWhenStarted {
            setHasOptionsMenu(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) hasSavedState = true
        // Built here so it exists before onCreateView hands it to the RecyclerView, since it is
        // lateinit.
        drawerAdapter = NavigationAdapter(requireContext())
            .apply { listener = itemListener }
        drawerLearned = AppPreferences.getPreferences(requireContext())
            .getBoolean(PREF_DRAWER_LEARNED, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The app menu is inflated only while the drawer is open; the toggle callbacks rebuild the
        // menu on each open and close.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.app, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)

        getBinding().root.background = createBackground()

        getBinding().recyclerView.let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = drawerAdapter
            it.setHasFixedSize(true)
        }

        // The starting paddings are taken once so every inset dispatch adds to the layout values
        // and not to padding from the last dispatch: top padding 8 with a 24px status bar gives 32
        // each time, never 56.
        val initialPaddingTop = getBinding().root.getPaddingTop()
        val initialPaddingBottom = getBinding().recyclerView.getPaddingBottom()
        val initialPaddingLeft = getBinding().recyclerView.getPaddingLeft()
        val initialPaddingRight = getBinding().recyclerView.getPaddingRight()

        // The root pads only its top for the status bar and returns the insets unchanged, so the
        // RecyclerView's own listener still gets them.
        ViewCompat.setOnApplyWindowInsetsListener(getBinding().root) { view: View, insets: WindowInsetsCompat ->
            view.setPaddingTop(initialPaddingTop + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(getBinding().recyclerView) { view: View, insets: WindowInsetsCompat ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // The sides use only navigation-bar insets, while the bottom uses all system bars.
            val leftInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).left
            val rightInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).right
            view.setPaddingBottom(initialPaddingBottom + bottomInset)
            view.setPaddingLeft(initialPaddingLeft + leftInset)
            view.setPaddingRight(initialPaddingRight + rightInset)
            insets
        }

        observeDrawerState()

        return getBinding().getRoot()
    }

    private fun createBackground(): Drawable {
        val displayMetrics = requireContext().resources.displayMetrics
        // The 24dp radius is turned into pixels, e.g. 48px at a density of 2.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, displayMetrics)
        // RoundRectShape reads x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the right-hand corners are rounded.
        val radii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
        val shape = RoundRectShape(radii, null, null)

        val drawable = ShapeDrawable(shape)
        drawable.paint.color = getBackgroundColor()
        return drawable
    }

    private fun getBackgroundColor(): Int {
        // Night mode takes the SURFACE_2 elevation tone and day mode takes SURFACE_1.
        return if (context?.let(NightModeUtils::isNightMode) == true) {
            com.google.android.material.elevation.SurfaceColors.SURFACE_2.getColor(requireContext())
        } else {
            com.google.android.material.elevation.SurfaceColors.SURFACE_1.getColor(requireContext())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view binding is dropped with the view; getBinding throws if it is called after this
        // point.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the home button first and opens or closes the drawer; other items go
        // to the superclass.
        return drawerToggle != null && drawerToggle!!.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("a", 1)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the toggle reload resources that depend on the configuration.
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    // - Fragment specific
    interface DrawerCallbacks {
        /**
         * clicked is true for taps from the drawer list.
         */
        fun onItemSelected(item: NavigationIdentifier, clicked: Boolean)
        fun onDrawerOpened()
    }

    // Keeps the highlighted drawer entry in sync with both view models while the fragment is started
    private fun observeDrawerState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Cancelled when the view stops and restarted when it starts again; a null
                // selection falls back to HOME.
                collectSelection(
                    mainViewModel.navigationState,
                    navViewModel.transferState,
                    viewLifecycleOwner.lifecycleScope
                ) { selectedItem, isTransferActive ->
                    drawerAdapter.updateSelection(
                        selectedItem ?: NavigationIdentifier.HOME,
                        isTransferActive
                    )
                }
            }
        }
    }


    // Utilities
    // =========
    // - Getters and Setters
    private fun getBinding(): RecyclerListBinding {
        // Valid only between onCreateView and onDestroyView.
        return binding!!
    }

    // - Gets, sets and updates
    private fun findCallbacks(): DrawerCallbacks? {
        // Null when the host activity does not implement DrawerCallbacks, so callers use ?. and
        // skip the call.
        return this.activity as? DrawerCallbacks
    }
}
