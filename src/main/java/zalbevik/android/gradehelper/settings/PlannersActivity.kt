/*
 * Shows the user's planners in a list and lets them add, rename, delete, duplicate or make one the
 * default through dialogs. Six view-model and auth sources are combined into one AdapterData
 * value, and each new value is pushed into the PlannerAdapter. Tapping a row opens an options
 * dialog, and each option dismisses it before starting its own dialog or action. All database work
 * runs in lifecycleScope coroutines, and any save that returns false shows an error dialog. The
 * window is drawn edge to edge, so an inset listener moves the toolbar, the FAB and the list
 * padding clear of the system bars and display cutouts.
 */
package zalbevik.android.gradehelper.settings

import agenda.ui.PlannerAdapter
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.PlannerViewModel3
import app.billing.PlannerViewModelFactory3
import app.data.RealmManager
import realm.RealmPlannerQuery
import app.databinding.FabListBinding2 as FabListBinding
import theme.StatusBarTextColorSetter
import app.livedata.combine6
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseUser
import zalbevik.android.gradehelper.BillingHost
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.realm.Planner
import zalbevik.android.gradehelper.realm.worker.RealmPlannerDuplicateWorker
import alert.ConfirmDialogs
import zalbevik.android.gradehelper.utilities.MyApplication
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.utilities.ThemeManager
import app.repository.AuthRepository
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.launch
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setBottomMargin
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import view.extensions.setTopMargin

class PlannersActivity : BillingHost() {

    /**
     * Built lazily by the factory on first access, using the application's store and repo. Later
     * accesses return the same view model.
     */
    private val viewModel: PlannerViewModel3 by viewModels{
        PlannerViewModelFactory3(
            application,
            (application as MyApplication).plannerRepository,
            (application as MyApplication).termRepository
        )
    }

    /**
     * Filled positionally by combine6, so each field takes the value of the source in the same
     * position, whatever that source's name is.
     */
    private data class AdapterData(
            val planners: List<Planner>?,
            val selectedPlannerId: String?,
            val isRealmSyncing: Boolean?,
            val isRealmSyncSuggestionVisible: Boolean?,
            val isRealmExportSuggestionVisible: Boolean?,
            val user: FirebaseUser?,
    )

    /**
     * Resolved again on every read rather than cached. The scroll listener reads both colors each
     * time it recolors the layout.
     */
    private val surface2Color
        get() = SurfaceColors.SURFACE_2.getColor(this)

    private val surface0Color
        get() = SurfaceColors.SURFACE_0.getColor(this)

    private lateinit var listAdapter: PlannerAdapter
    private lateinit var binding: FabListBinding
    private lateinit var authRepo: AuthRepository
    private lateinit var appRepository: RealmManager
    /**
     * Holds the last isRealmSyncing value seen by the observer. A null value counts as false.
     */
    private var realmSyncing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the window draw behind the system bars. This is why the inset listener below has to
        // offset the toolbar, the FAB and the list.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)

        authRepo = (application as MyApplication).createDataSource()
        appRepository = (application as MyApplication).createDatabase()
        binding = FabListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        binding.fab.setOnClickListener {
            showAddPlannerDialog()
        }
        // Only the plain click handler does anything. It opens the options dialog for the planner
        // id it is given.
        listAdapter = PlannerAdapter()
        listAdapter.onPlannerClick = {
            showPlannerOptionsDialog(it)
        }
        listAdapter.onPlannerLongClick = {
        }
        listAdapter.onPlannerDelete = {
        }
        listAdapter.onPlannerSelect = {
        }
        listAdapter.onPlannerMenuClick = {
        }
        binding.recyclerView.adapter = listAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        StatusBarTextColorSetter.apply(this)
        // The status bar and the background both start on surface0, which matches a list scrolled
        // to the top. The scroll listener changes the background after that.
        StatusBarColorizer.colorize(this, true, surface0Color)
        binding.recyclerView.addOnScrollListener(PlannersScrollListener(
            binding.root,
            this
        ))
        binding.root.setBackgroundColor(surface0Color)
        binding.recyclerView.setBackgroundColor(surface0Color)

        // The XML padding and margin values are captured once, outside the listener. Each inset
        // pass then adds to the same base values instead of to its own last result. With a bottom
        // padding of 16 and a nav bar of 48, every pass sets 64, never 112.
        val initialRecyclerPaddingLeft = binding.recyclerView.paddingLeft
        val initialRecyclerPaddingRight = binding.recyclerView.paddingRight
        val initialRecyclerPaddingBottom = binding.recyclerView.paddingBottom
        val initialFabBottomMargin =
            (binding.fab.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        // Uses system-bar insets for the top and bottom, and cutout insets for the list's left and
        // right. A cutout on the side in landscape therefore only pads the list content.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            (binding.toolbar.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.setTopMargin(systemBars.top)
            }
            (binding.fab.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.setBottomMargin(initialFabBottomMargin + systemBars.bottom)
            }
            binding.recyclerView.setPaddingLeft(initialRecyclerPaddingLeft + cutout.left)
            binding.recyclerView.setPaddingRight(initialRecyclerPaddingRight + cutout.right)
            binding.recyclerView.setPaddingBottom(initialRecyclerPaddingBottom + systemBars.bottom)

            // Returns the insets unconsumed, so child views still receive them.
            insets
        }

        // Called last so that listAdapter and authRepo are already set when the first combined
        // value arrives.
        observeViewModels()
    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            // Sets migrationRunning to true only when the planner query returns at least one
            // planner. This is re-checked on every start, so a return to the screen refreshes it.
            viewModel.migrationRunning.value = RealmPlannerQuery.getPlanners(this@PlannersActivity).isNotEmpty()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow closes this screen, like Back.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Switches the layout background between surface0 at the very top of the list and surface2
     * once the list has scrolled. For example, at an offset of 120 px it shows surface2, and back
     * at 0 it shows surface0.
     */
    class PlannersScrollListener(
        private val layout: ConstraintLayout,
        private val activity: PlannersActivity
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Calls with dy of 0, such as the one after a layout pass, are ignored, so the color
            // is only re-evaluated on real vertical movement.
            if (dy != 0) {
                val scrollY = recyclerView.computeVerticalScrollOffset()
                layout.colorTransition(if (scrollY == 0) activity.surface0Color else activity.surface2Color)
            }
        }
    }

    private fun showAddPlannerDialog() {
        MaterialDialog(this).show {
            customView(R.layout.dialog_edittext_layout, scrollable = true)
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(R.string.title_add)

            negativeButton(R.string.btn_cancel)
            // A blank or whitespace-only name shows the required-field error and saves nothing.
            // Any other name is saved as it was typed, without trimming.
            positiveButton(R.string.btn_add) { dialog ->
                val editText: TextInputEditText =
                        dialog.findViewById(R.id.input_edit_text)
                val name = editText.text.toString()
                if (name.isBlank()) {
                    showMessageDialog(R.string.error_field_required)
                    return@positiveButton
                }
                lifecycleScope.launch {
                    // Gets a fresh random UUID as its id, so two planners with the same name are
                    // still distinct, and the current local time as its third argument.
                    val planner = Planner(
                        UUID.randomUUID().toString(),
                        name,
                        LocalDateTime.now(),
                    )
                    // savePlanner suspends. On false the error dialog is shown, and on success
                    // nothing is done here because the list updates through the observed sources.
                    val success = viewModel.savePlanner(planner)
                    if (!success) {
                        showMessageDialog(R.string.db_save_error)
                    }
                }
            }

            getCustomView().apply { // Apply settings to items in custom view
                findViewById<TextInputLayout>(R.id.input_layout).apply {
                    setHint(R.string.title_planner)
                }
                findViewById<EditText>(R.id.input_edit_text).apply {
                    inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
            }

            // Focuses the text field once the dialog is visible so that typing can start at once.
            onShow {
                val dialogView = it.getCustomView()
                val editText: TextInputEditText = dialogView.findViewById(R.id.input_edit_text)
                editText.requestFocus()
            }
        }
    }

    /**
     * Uses the same layout and blank-name rule as the add dialog, but calls renamePlanner with the
     * given id instead of creating a new planner.
     */
    private fun showRenamePlannerDialog(plannerId: String) {
        MaterialDialog(this).show {
            customView(R.layout.dialog_edittext_layout, scrollable = true)
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(R.string.preference_rename)

            negativeButton(R.string.btn_cancel)
            positiveButton(R.string.btn_rename) { dialog ->
                val editText: TextInputEditText = dialog.findViewById(R.id.input_edit_text)
                val name = editText.text.toString()
                if (name.isBlank()) {
                    showMessageDialog(R.string.error_field_required)
                    return@positiveButton
                }
                lifecycleScope.launch {
                    val success = viewModel.renamePlanner(plannerId, name)
                    if (!success) {
                        showMessageDialog(R.string.db_save_error)
                    }
                }
            }

            getCustomView().apply { // Apply settings to items in custom view
                findViewById<TextInputLayout>(R.id.input_layout).apply {
                    setHint(R.string.title_planner)
                }
                findViewById<TextInputEditText>(R.id.input_edit_text).apply {
                    inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    // The current name is loaded asynchronously, so it can appear just after the
                    // dialog opens. If no planner has this id, the field stays empty and the blank
                    // check blocks an empty rename.
                    lifecycleScope.launch {
                        setText(viewModel.findPlanner(plannerId)?.name ?: "")
                    }
                }
            }

            onShow {
                val dialogView = it.getCustomView()
                val editText: TextInputEditText = dialogView.findViewById(R.id.input_edit_text)
                editText.requestFocus()
            }
        }
    }

    /**
     * Only the confirm button removes the planner. Cancel, or a tap outside the dialog
     * (cancelable), leaves it unchanged.
     */
    private fun showDeletePlannerDialog(plannerId: String) {
        ConfirmDialogs.create(
            this,
            R.drawable.ic_warning_24dp,
            R.string.title_are_you_sure,
            R.string.alert_planner_delete_content,
            R.string.btn_delete,
            {
                lifecycleScope.launch {
                    val success = viewModel.removePlanner(plannerId)
                    if (!success) {
                        showMessageDialog(R.string.db_save_error)
                    }
                }
            },
            R.string.btn_cancel,
            cancelable = true,
        ).show()
    }

    /**
     * Hands the duplication to a background worker, so no success or error dialog is shown from
     * this screen.
     */
    private fun enqueueRealmPlannerDuplicate(plannerId: String) {
        RealmPlannerDuplicateWorker.enqueue(this, plannerId)
    }

    /**
     * Shared error dialog for blank names and for failed saves, renames and deletes. The message
     * is the given string resource.
     */
    private fun showMessageDialog(@StringRes messageId: Int) {
        MaterialDialog(this).show {
            cornerRadius(res = R.dimen.dialog_corner_radius)
            title(R.string.title_error)
            message(messageId)
            positiveButton(R.string.btn_ok)
        }
    }

    /**
     * Every option closes this dialog before it acts, so the follow-up dialog or action never
     * appears on top of it.
     */
    private fun showPlannerOptionsDialog(plannerId: String) {
        MaterialDialog(this).show {
            customView(R.layout.bottom_sheet_planner_options, scrollable = false)
            cornerRadius(res = R.dimen.dialog_corner_radius)

            getCustomView().apply {
                findViewById<View>(R.id.planner_option_default).setOnClickListener {
                    dismiss()
                    setDefaultPlanner(plannerId)
                }
                findViewById<View>(R.id.planner_option_rename).setOnClickListener {
                    dismiss()
                    showRenamePlannerDialog(plannerId)
                }
                findViewById<View>(R.id.planner_option_delete).setOnClickListener {
                    dismiss()
                    showDeletePlannerDialog(plannerId)
                }
                findViewById<View>(R.id.planner_option_duplicate).setOnClickListener {
                    dismiss()
                    enqueueRealmPlannerDuplicate(plannerId)
                }
            }
        }
    }

    /**
     * Writes the selection to the application store in a coroutine. The adapter is not touched
     * here, and the new selection reaches the list only through the observed sources.
     */
    private fun setDefaultPlanner(plannerId: String) {
        lifecycleScope.launch {
            (application as MyApplication).plannerRepository.setSelectedPlannerId(plannerId)
        }
    }

    private fun observeViewModels() {
        // Emits a new AdapterData when any of the six sources changes. It is observed with this
        // activity as owner, so updates stop when the activity is destroyed.
        combine6(
            viewModel.sortedPlanners,
            viewModel.plannerFlow,
            viewModel.terms,
            viewModel.syncUiState,
            viewModel.migrationCardVisible,
            authRepo.userLiveData,
            ::AdapterData
        ).observe(this) { data ->
            realmSyncing = data.isRealmSyncing == true
            // A null planner list is passed as empty. The sync flag and the selected id go with it
            // so the adapter can mark those states on its rows.
            listAdapter.submitPlanners(
                data.planners.orEmpty(),
                realmSyncing,
                data.selectedPlannerId
            )
        }
    }

}
