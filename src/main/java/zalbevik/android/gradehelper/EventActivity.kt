/*
 * Shows one homework, exam or reminder, chosen by the "entity_id" extra, and lets the user act on
 * it. onCreate closes at once without that extra. Otherwise it selects the event in the view
 * model, builds the views and then observes selectedEvent, whose updates decide which bottom-bar
 * buttons are visible. Menu items and buttons launch coroutines that call suspend view-model
 * operations returning a Boolean: true closes the screen, false shows an error Snackbar. Editing
 * hands the event id and a numeric type code to CommitActivity.
 */
package zalbevik.android.gradehelper

import android.content.Intent
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar

import app.billing.EventViewModelFactory2
import app.billing.PlannerEventsViewModel
import databinding.ActivityEventBinding
import helpers.AppLiveDataSetup
import app.livedata.ThemeUtils

import com.google.android.material.elevation.SurfaceColors

import share.ShareHelper

import zalbevik.android.gradehelper.realm.Exam
import zalbevik.android.gradehelper.realm.Homework
import zalbevik.android.gradehelper.realm.RealmEvent
import zalbevik.android.gradehelper.realm.Reminder
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import view.extensions.StatusBarColorizer
import view.extensions.colorTransition

/**
 * Screen showing a single homework, exam or reminder.
 */
class EventActivity : AppCompatActivity() {
    /**
     * Created lazily by the factory from the application's store and grades, so the first access
     * (selectEvent in onCreate) builds it.
     */
    private val viewModel: PlannerEventsViewModel by viewModels {
        val app = application as MyApplication
        EventViewModelFactory2(application, app.plannerRepository, app.eventRepository)
    }

    /**
     * Assigned only in setupViews, and the observer and click handlers read it, so setupViews must
     * run before observeEntity.
     */
    private lateinit var binding: ActivityEventBinding

    /**
     * Called when the activity is created.
     * @param savedInstanceState Bundle containing the activity's previous state, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize theme
        ThemeManager.applyThemeOption(this)

        val extras = intent.getExtras()
        // Only the presence of the key is checked here; its value is read and used later.
        val hasArgs = extras != null && extras.containsKey("entity_id");

        // The return keeps setupViews and the observer from running on an activity that is already
        // finishing.
        if (!hasArgs) {
            finish()
            return
        }

        // Get param from arguments
        intent.extras?.getString("entity_id")?.let {
            // If the key holds a value that is not a string, nothing is selected, but the screen
            // is still built.
            viewModel.selectEvent(it)
        }

        // This must come first because the observer started by observeEntity writes into binding.
        setupViews()
        observeEntity()
        // This runs after the colorize call inside setupViews, so its SURFACE_2 colour is the one
        // applied last.
        StatusBarColorizer.colorize(
            this,
            true,
            SurfaceColors.SURFACE_2.getColor(this)
        )
    }

    /**
     * Set up views for entity details.
     */
    private fun setupViews() {
        // Window features must be requested before setContentView is called just below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Initialize view
        binding = ActivityEventBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Get background colors
        val colorWindow = SurfaceColors.SURFACE_0.getColor(this)
        val colorToolbar = SurfaceColors.SURFACE_2.getColor(this)

        // Set colors
        binding.root.setBackgroundColor(colorWindow)
        binding.toolbarContainer.setBackgroundColor(colorToolbar)

        // Initialize toolbar
        binding.toolbar.setTitle("")
        setSupportActionBar(binding.toolbar)

        // Set up home button
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (supportActionBar != null) supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        // Set up bottom bar buttons
        binding.buttonComplete.setOnClickListener { confirmDelete() }
        binding.buttonUncomplete.setOnClickListener { confirmDelete() }
        binding.buttonArchive.setOnClickListener { confirmArchive() }

        // These are the request key and bundle key under which a fragment reports its vertical
        // scroll offset through the fragment result API.
        val EVENT_ACTIVITY_SCROLL_BUNDLE_KEY = "scroll_y_key"
        val EVENT_ACTIVITY_SCROLL_BUNDLE_SCROLL_Y_KEY = "y"

        supportFragmentManager.setFragmentResultListener(
            EVENT_ACTIVITY_SCROLL_BUNDLE_KEY,
            this
        ) { _: String, bundle: Bundle ->
            val scrollY = bundle.getInt(EVENT_ACTIVITY_SCROLL_BUNDLE_SCROLL_Y_KEY, 0)
            // scrollY 0 fades to the window colour and any other value, negative included, fades
            // to the toolbar colour. A bundle without the key reads as 0, so it restores the
            // window colour.
            view.colorTransition(
                if (scrollY == 0) colorWindow else colorToolbar
            )
        }

        AppLiveDataSetup.setup(this)
        StatusBarColorizer.colorize(
            this,
            true,
            ThemeUtils.resolveThemeAttribute(this, R.attr.colorSurface)
        )
    }

    /**
     * Create the actions menu for this activity.
     * @param menu Menu.
     * @return true if success, false otherwise.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate menu
        getMenuInflater().inflate(R.menu.menu_toolbar_event, menu)

        // Set icon colors
        val filter = LightingColorFilter(
            Color.BLACK,
            ThemeUtils.resolveThemeAttribute(this, R.attr.colorIcon)
        )

        // A LightingColorFilter with a BLACK multiplier zeroes each RGB channel and then adds
        // colorIcon, so every icon pixel takes the icon colour. getIcon may return null, and the
        // safe call then skips the item.
        var drawable = menu.findItem(R.id.action_edit).getIcon()
        drawable?.setColorFilter(filter)

        drawable = menu
            .findItem(R.id.action_share).getIcon()
        drawable?.setColorFilter(filter)

        // The menu is shown or hidden according to the super result, not forced to true.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called when a menu item is selected.
     * @param item Clicked item.
     * @return true to consume event, false otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // The up arrow only finishes this activity and builds no parent intent.
            android.R.id.home  /* Home button */ -> {
                finish()
                true
            }

            R.id.action_share  /* Share button */ -> {
                shareEntity()
                true
            }

            R.id.action_edit  /* Edit button */ -> {
                openEditor()
                true
            }

            // The export item runs exportEntity, which calls deleteSelectedEvent and closes the
            // screen when it returns true.
            R.id.action_export  /* Export button */ -> {
                exportEntity()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Run the action on the selected entity; close on success, otherwise show an error.
     */
    private fun exportEntity() {
        // The coroutine is bound to the activity lifecycle, so it is cancelled if the activity is
        // destroyed while the call is suspended.
        lifecycleScope.launch {
            if (viewModel.deleteSelectedEvent()) {
                finish()
            } else {
                Snackbar.make(binding.root, R.string.generic_error, Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Allow the user to share an entity.
     */
    private fun shareEntity() {
        // Reads the LiveData value synchronously; it is null until the event has loaded, and the
        // error Toast is shown in that case.
        val event: RealmEvent? = viewModel.selectedEvent.value

        if (event != null) {
            ShareHelper.share(listOf(event), this)
        } else {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Open the editor in edit mode.
     */
    private fun openEditor() {
        lifecycleScope.launch {
            // asFlow().first() suspends until the LiveData emits its first value. If that value is
            // null, let is skipped and no editor opens.
            viewModel.selectedEvent.asFlow().first()?.let { event ->
                val intent = Intent(this@EventActivity, CommitActivity::class.java)
                intent.putExtra("entity_id", event.id)

                // Entity type codes expected by CommitActivity
                when (event) {
                    is Homework -> {
                        // The codes are 4 for Homework, 5 for Exam and 6 for Reminder. Any other
                        // RealmEvent subtype is sent with the id only and no type extra.
                        intent.putExtra("entity_type", 4)
                    }
                    is Exam -> {
                        intent.putExtra("entity_type", 5)
                    }
                    is Reminder -> {
                        intent.putExtra("entity_type", 6)
                    }
                }

                startActivity(intent)
                // Finishing removes this screen from the back stack, so leaving the editor does
                // not return here.
                finish()
            }
        }
    }

    private fun observeEntity() {
        // The observer is tied to the activity lifecycle and is called only while the activity is
        // at least started.
        viewModel.selectedEvent.observe(this) {
            updateEntityViews(it)
        }
    }

    /**
     * Toggle the completion state; close on success, otherwise show an error.
     */
    private fun confirmDelete() {
        lifecycleScope.launch {
            // Both the complete and the uncomplete button land here, and toggleCompletion flips
            // the state in either direction.
            if (viewModel.toggleCompletion()) {
                finish()
            } else {
                Snackbar.make(binding.root, R.string.generic_error, Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Toggle the flag; close on success, otherwise show an error.
     */
    private fun confirmArchive() {
        lifecycleScope.launch {
            if (viewModel.toggleFlag()) {
                finish()
            } else {
                Snackbar.make(binding.root, R.string.generic_error, Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Update event views based on the data entity. Must be called on the UI Thread.
     * @param data RealmEvent data.
     */
    private fun updateEntityViews(data: RealmEvent?) {
        // Defaults to false, so for a null event or another subtype the archive button is shown
        // and the completion buttons keep their current visibility.
        var isArchived = false

        when (data) {
            is Homework -> {
                isArchived = data.isArchived
                val completedOn = data.completedOn
                // For Homework, exactly one of the two buttons is visible: a null completedOn
                // shows Complete, and a set completedOn shows Uncomplete.
                binding.buttonComplete.setVisibility(if (completedOn != null) VISIBILITY_GONE else View.VISIBLE)
                binding.buttonUncomplete.setVisibility(if (completedOn != null) View.VISIBLE else VISIBILITY_GONE)
            }
            is Exam -> {
                isArchived = data.isArchived
                // Exams show neither completion button.
                binding.buttonComplete.setVisibility(VISIBILITY_GONE)
                binding.buttonUncomplete.setVisibility(VISIBILITY_GONE)
            }
            is Reminder -> {
                isArchived = data.isArchived
                val completedOn = data.completedOn
                // For Reminder the same either-or rule is keyed on completedOn, which
                // toggleCompletion flips: a null value shows Complete, and a set value shows
                // Uncomplete.
                binding.buttonComplete.setVisibility(if (completedOn != null) VISIBILITY_GONE else View.VISIBLE)
                binding.buttonUncomplete.setVisibility(if (completedOn != null) View.VISIBLE else VISIBILITY_GONE)
            }
            null -> Unit
        }

        // The archive button is visible only while the event is not archived.
        binding.buttonArchive.setVisibility(if (!isArchived) View.VISIBLE else VISIBILITY_GONE)
    }

    companion object {
        private const val VISIBILITY_GONE = View.GONE
    }
}
