/*
 * Shows a content fragment under a toolbar, with a commit button below it, and picks its colours
 * from the "entity_type" intent extra. The activity and fragment talk only through fragment
 * results. A button press posts "action_key" if a planner exists, and listeners handle hiding or
 * showing the button, the billing sheet, back requests, dismissal confirmation and scroll
 * position. The toolbar's home button and the fragment's back request both go through handleBack.
 * When the screen stops, a refresh is queued for the agenda widget.
 */
package zalbevik.android.gradehelper

import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.Context
import app.dialog.PlannerCardDialog
import app.databinding.RelativeToolbarBinding
import helpers.AppLiveDataSetup
import app.livedata.ThemeUtils
import app.repository.PlannerRepository
import com.google.android.material.elevation.SurfaceColors
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import zalbevik.android.gradehelper.utilities.gradehelper.GradingSystemChooserActivity
import zalbevik.android.gradehelper.widgets.agenda.AgendaWidgetProvider
import zalbevik.android.gradehelper.widgets.agenda.AgendaWorker
import kotlinx.coroutines.launch
import planner2.ContentBinding
import view.extensions.NightModeUtils
import view.extensions.StatusBarColorizer
import view.extensions.colorTransition

class CommitActivity : BillingHost() {
  companion object {
    /**
     * Builds a ripple over a rounded rectangle filled with the theme's colorSurface. All eight
     * radius values match, one x and one y per corner. The null inner shape makes it a solid fill.
     * With a null mask, the ripple is bounded by the content drawable.
     */
    fun createBackgroundDrawable(context: Context): Drawable {
      val backgroundColor = ThemeUtils.resolveThemeAttribute(context, R.attr.colorSurface)
      val rippleColor = ContextCompat.getColor(context, R.color.ripple_button)

      val cornerRadius = context.resources.getDimension(R.dimen.app_border_radius)
      val cornerRadii = FloatArray(8) { cornerRadius }

      val shape = RoundRectShape(cornerRadii, null, null)
      val shapeDrawable = ShapeDrawable(shape).apply {
        paint.color = backgroundColor
      }

      return RippleDrawable(
        ColorStateList.valueOf(rippleColor),
        shapeDrawable,
        null
      )
    }
  }

  private lateinit var binding: RelativeToolbarBinding
  private lateinit var plannerRepository: PlannerRepository
  /**
   * Null when the intent has no extras at all, and -1 when extras exist without the "entity_type"
   * key.
   */
  private var entityType: Int? = null
  /**
   * Set once in onCreate from entityType. backgroundColor is the colour at scroll top and
   * accentColor is the colour once the content has scrolled.
   */
  private var backgroundColor = 0
  private var accentColor = 0

  /**
   * Runs in lifecycleScope, so it is cancelled with the activity. If no planner is found, it shows
   * PlannerCardDialog and posts nothing. Otherwise it posts action 1 when the intent carried an
   * "entity_id" extra and 0 when it did not, along with a close_activity flag for the fragment.
   */
  private fun startActionCoroutine(isPrimary: Boolean) = lifecycleScope.launch {
    val plannerId = plannerRepository.selectedPlannerId
    val planner = plannerRepository.getPlannerByIdOrFirst(plannerId)

    if (planner == null) {
      PlannerCardDialog(this@CommitActivity).show()
      return@launch
    }

    supportFragmentManager.setFragmentResult("action_key", bundleOf(
      "action" to if (isPrimary) 1 else 0,
      "close_activity" to true
    ))
  }

  /**
   * For entity types 3, 4, 5, 6 and 8, the fragment is asked to confirm. The activity finishes
   * only when the fragment answers with the positive key, whose listener is registered in
   * onCreate. Any other type, including null, finishes at once.
   */
  private fun handleBack() {
    if (entityType in listOf(4, 5, 6, 3, 8)) {
      supportFragmentManager.setFragmentResult("action_flow_start_dismiss_user_confirmation", bundleOf())
    } else {
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)

    ThemeManager.applyThemeOption(this)
    plannerRepository = (application as MyApplication).plannerRepository

    binding = RelativeToolbarBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // Read once here, and it decides which action value the button sends.
    val hasEntityIdExtra = intent.extras != null && intent.extras!!.containsKey("entity_id")
    entityType = intent.extras?.getInt("entity_type", -1)
    // Added only on first creation. After recreation the FragmentManager restores the fragment
    // itself, so adding it again would stack a second copy.
    if (savedInstanceState == null) {
      supportFragmentManager.commit {
        setReorderingAllowed(true)
        add(R.id.content_container, ContentBinding::class.java,
          bundleOf(
            "arg_entity_type" to entityType,
            "arg_entity_extras" to intent.extras
          )
        )
      }
    }

    // For example, type 3 in day mode gets SURFACE_1 as background and SURFACE_4 as accent.
    // Unknown types such as -1 get SURFACE_0 for both, so scrolling leaves the colour unchanged.
    when (entityType) {
      1, 0, 7, 8 -> {
        backgroundColor = SurfaceColors.SURFACE_0.getColor(this)
        accentColor = SurfaceColors.SURFACE_2.getColor(this)
      }

      3, 9 -> {
        backgroundColor = if (NightModeUtils.isNightMode(this)) {
          SurfaceColors.SURFACE_0.getColor(this)
        } else {
          SurfaceColors.SURFACE_1.getColor(this)
        }
        accentColor = SurfaceColors.SURFACE_4.getColor(this)
      }

      else -> {
        backgroundColor = SurfaceColors.SURFACE_0.getColor(this)
        accentColor = SurfaceColors.SURFACE_0.getColor(this)
      }
    }

    binding.root.setBackgroundColor(backgroundColor)
    AppLiveDataSetup.setup(this)
    binding.toolbar.title = ""

    setSupportActionBar(binding.toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    binding.button.background = createBackgroundDrawable(binding.root.context)
    // Keep toolbar below status bar
    ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { _, insets ->
      val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
      (binding.toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topInset
      // The insets are returned unconsumed, so child views still receive them.
      insets
    }

    // Resizes the window when the soft keyboard opens, instead of panning it.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    binding.button.setOnClickListener { startActionCoroutine(hasEntityIdExtra) }
    // Registering with this activity as lifecycle owner means results are delivered only while it
    // is at least STARTED. The listeners are removed when it is destroyed.
    supportFragmentManager.setFragmentResultListener("CommitActivity:ACTION_BACK_BUTTON_PRESSED", this) { _, _ ->
      handleBack()
    }
    supportFragmentManager.setFragmentResultListener("action_flow_positive_dismiss_user_confirmation", this) { _, _ ->
      finish()
    }
    supportFragmentManager.setFragmentResultListener("hide_commit_button_key", this) { _, _ ->
      binding.button.visibility = View.GONE
    }
    supportFragmentManager.setFragmentResultListener("show_commit_button_key", this) { _, _ ->
      binding.button.visibility = View.VISIBLE
    }
    supportFragmentManager.setFragmentResultListener("show_billing_dialog_key", this) { _, _ ->
      this.showInfoSheet()
    }
    // A y of 0 means the content is at its top and maps to backgroundColor. Any other y maps to
    // accentColor, which is passed to colorTransition.
    supportFragmentManager.setFragmentResultListener("scroll_y_key", this) { _, bundle ->
      val targetColor = if (bundle.getInt("y") == 0) backgroundColor else accentColor
      binding.root.colorTransition(targetColor)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Only entity type 0 gets the grading-system menu. Its item starts
    // GradingSystemChooserActivity in onOptionsItemSelected.
    if (entityType == 0) {
      menuInflater.inflate(R.menu.menu_grading_system, menu)
    }

    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // The toolbar's up arrow follows the same confirmation path as the fragment's back request.
      android.R.id.home -> {
        handleBack()
        true
      }
      R.id.action_change_grading_system -> {
        startActivity(Intent(this, GradingSystemChooserActivity::class.java))
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onResume() {
    super.onResume()
    // Applied again on every resume, so the status bar matches the resting background when the
    // user returns.
    StatusBarColorizer.colorize(this, true, backgroundColor)
  }

  override fun onStop() {
    super.onStop()

    // Leaving the screen refreshes the agenda widget's list so changes made here show up there: the
    // Glance widget draws from its stored state, which AgendaWorker loads again.
    val appWidgetManager = AppWidgetManager.getInstance(this)
    val componentName = ComponentName(application, AgendaWidgetProvider::class.java)
    val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
    // Refreshes only when at least one agenda widget is placed; otherwise nothing is queued.
    if (appWidgetIds.isNotEmpty()) AgendaWorker.enqueueRefresh(this, forceRefresh = false)
  }
}
