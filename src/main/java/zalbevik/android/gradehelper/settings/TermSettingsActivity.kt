/*
 * Shows and edits the list of terms for the selected planner, with a toggle for automatic term
 * handling. The view model's term LiveData feeds the adapter, and the adapter's item count decides
 * whether the save button can be used. The save button checks that a planner exists and then asks
 * the view model to store the adapter's numbered terms; the screen closes only if that succeeds.
 * The switch state is kept in shared preferences, and window insets are added to the spacing the
 * layout started with.
 */
package zalbevik.android.gradehelper.settings

import agenda.ui.TermAdapter
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.MainActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import databinding.EventPickerDialog
import app.dialog.PlannerCardDialog
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition
import view.extensions.setPaddingBottom
import view.extensions.setPaddingLeft
import view.extensions.setPaddingRight
import kotlinx.coroutines.launch
import app.repository.PlannerRepository
import theme.StatusBarTextColorSetter
import app.livedata.ThemeUtils
import app.billing.PlannerTermViewModel
import app.billing.PlannerViewModelFactory4

class TermSettingsActivity : AppCompatActivity() {

    /**
     * Set from the application's store in onCreate, so save clicks always see it assigned.
     */
    private lateinit var plannerRepository: PlannerRepository

    private lateinit var binding: EventPickerDialog
    private lateinit var listAdapter: TermAdapter // Using custom adapter
    /**
     * Created lazily on first access, through a factory that gets the application, its store and
     * its repo.
     */
    private val viewModel: PlannerTermViewModel
        by viewModels { PlannerViewModelFactory4(
            this.application,
            (this.application as MyApplication).plannerRepository,
            (this.application as MyApplication).termRepository
        ) }

    private val onAutoTermChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onAutoTermChanged(buttonView, isChecked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // enableEdgeToEdge runs before super.onCreate, which is why the insets listener in
        // setupViews has to pad the content itself.
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)

        binding = EventPickerDialog.inflate(layoutInflater)
        setContentView(binding.root)

        plannerRepository = (application as MyApplication).plannerRepository

        listAdapter = TermAdapter(this, supportFragmentManager)
        listAdapter.submitList(emptyList())
        // Gates saving on the list size: a count of 0 disables the button and fades it to 0.5
        // alpha, and any count above 0 enables it at full alpha.
        listAdapter.setCountListener {
            binding.fab.isEnabled = it > 0
            binding.fab.animate().alpha(if (it > 0) 1.0f else 0.5f)
        }

        setupViews()
        observeTermList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The up arrow closes the screen without saving the terms.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupViews(){
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.termList.adapter = listAdapter
        binding.termList.layoutManager = LinearLayoutManager(this@TermSettingsActivity)
        binding.termList.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy != 0){
                    // At the top of the list (offset 0) the background goes back to surface 0, and
                    // any other offset gives surface 2. Calls with dy of 0 are skipped, so no
                    // color is animated unless the list really scrolled vertically.
                    val newBackgroundColor = if (recyclerView.computeVerticalScrollOffset() == 0) getSurface0Color() else getSurface2Color()
                    binding.root.colorTransition(newBackgroundColor)
                }
            }
        })

        binding.fab.setOnClickListener { onFabClick(it) }
        binding.fab.background = createRippleBackground()
        // The listener is attached before the stored value is applied. If that value checks the
        // switch, the listener fires and writes the same value back.
        binding.autoTermSwitch.setOnCheckedChangeListener(onAutoTermChangeListener)
        // When the key has never been written, the switch starts on (the default is true).
        binding.autoTermSwitch.isChecked = getPreferences().getBoolean("pref_auto_term", true)

        binding.root.setBackgroundColor(getSurface0Color())
        binding.termList.setBackgroundColor(getSurface0Color())

        StatusBarTextColorSetter.apply(this)
        StatusBarColorizer.colorize(this, true, getSurface0Color())

        // These values are read once, before any insets arrive, so each insets pass adds to the
        // original spacing instead of stacking. For example, a bottom padding of 16 with an inset
        // of 48 gives 64 on every pass.
        val contentPaddingBottom = binding.termList.paddingBottom
        val contentPaddingLeft = binding.termList.paddingLeft
        val contentPaddingRight = binding.termList.paddingRight
        val switchMarginLeft = (binding.layoutSwitch.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val switchMarginRight = (binding.layoutSwitch.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
        // Offsets the toolbar, list and switch row by the window insets on top of their initial spacing
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { _, win ->
            val topInset = win.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val endInset = win.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val leftInset = win.getInsets(WindowInsetsCompat.Type.displayCutout()).left
            val rightInset = win.getInsets(WindowInsetsCompat.Type.displayCutout()).right
            (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topInset
            binding.termList.setPaddingLeft(contentPaddingLeft + leftInset)
            binding.termList.setPaddingRight(contentPaddingRight + rightInset)
            binding.termList.setPaddingBottom(contentPaddingBottom + endInset)
            (binding.layoutSwitch.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.leftMargin = switchMarginLeft + leftInset
                it.rightMargin = switchMarginRight + rightInset
            }
            // The insets are returned unchanged, so they are not consumed here.
            win
        }
    }

    // UI event listeners
    private fun onFabClick(view: View){
        checkTermsAndFinish()
    }

    // Switch callbacks
    private fun onAutoTermChanged(buttonView: CompoundButton, checked: Boolean){
        val editor = getPreferences().edit()
        editor.putBoolean("pref_auto_term", checked)
        editor.apply()
    }

    // UI utilities
    private fun createRippleBackground(): Drawable{
        val bgAttribute = ThemeUtils.resolveThemeAttribute(this, R.attr.colorSurfaceContainer)
        val rippleColor = ContextCompat.getColor(this, R.color.colorM3AlphaPrimary)
        val radius = resources.getDimension(R.dimen.default_material_rounding_corner_radius)
        // RoundRectShape expects eight values, an x and y radius for each of the four corners, so
        // all corners get the same rounding.
        val outerRadii = floatArrayOf(
            radius, radius, radius, radius, radius, radius, radius, radius
        )
        val roundRectShape = RoundRectShape(outerRadii, null, null)
        val drawable = ShapeDrawable(roundRectShape)
        drawable.paint.color = bgAttribute
        // The rounded shape is used as the ripple's content and no mask is given.
        return RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, null)
    }

    /**
     * Runs on the lifecycle scope, so the repository calls below are cancelled if the activity is
     * destroyed.
     */
    private fun checkTermsAndFinish() = lifecycleScope.launch {
        val selectedId = plannerRepository.selectedPlannerId
        val planner = plannerRepository.getPlannerByIdOrFirst(selectedId)

        // With no planner at all, a dialog is shown and nothing is saved.
        if (planner == null) {
            PlannerCardDialog(this@TermSettingsActivity).show()
            return@launch
        }

        val numberedTerms = listAdapter.getNumberedTerms().toList()
        // saveTerms returns whether the save succeeded. On failure a dialog is shown and the
        // screen stays open; only success finishes the activity.
        if (!viewModel.saveTerms(numberedTerms)) {
            val dialog = MaterialDialog(this@TermSettingsActivity).apply {
                cornerRadius(res = R.dimen.dialog_corner_radius)
                title(R.string.error)
                message(2132018056)
                positiveButton(2132017544)
            }
            dialog.show()
        } else {
            finish()
        }
    }

    private fun getSurface2Color(): Int = SurfaceColors.SURFACE_2.getColor(this)

    private fun getSurface0Color(): Int = SurfaceColors.SURFACE_0.getColor(this)

    /**
     * Private preferences file named after MainActivity's simple class name. The "pref_auto_term"
     * key lives in that file.
     */
    private fun getPreferences() = getSharedPreferences(MainActivity::class.java.simpleName,
        MODE_PRIVATE
    )

    private fun observeTermList(){
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and starts again when it
            // comes back, so updates made while it is stopped arrive on return.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.termsLiveData.asFlow().collect{ terms -> listAdapter.submitList(terms) }
            }
        }
    }
}
