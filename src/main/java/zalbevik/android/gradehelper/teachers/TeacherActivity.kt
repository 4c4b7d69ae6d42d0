/*
 * Runs the screen for a single teacher. onCreate applies the theme, inflates a fragment host
 * layout and passes the "entity_id" extra to a PlannerTeacherViewModel; if that extra is missing,
 * the activity finishes. The same view model serves the options menu. Save asks it to store the
 * current teacher and closes the screen on success. History opens CommitActivity for the current
 * teacher's id.
 */
package zalbevik.android.gradehelper.teachers

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.billing.PlannerTeacherViewModel
import app.billing.PlannerTeacherViewModelFactory
import app.databinding.FragmentHostBinding
import helpers.AppLiveDataSetup
import app.livedata.ThemeUtils
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.utilities.MyApplication
import zalbevik.android.gradehelper.utilities.ThemeManager
import kotlinx.coroutines.launch
import view.extensions.StatusBarColorizer

class TeacherActivity : AppCompatActivity() {

    companion object

    private lateinit var binding: FragmentHostBinding
    /**
     * The factory casts application to MyApplication to get store and export, so this screen
     * depends on the app's Application class being MyApplication. The lazy delegate first builds
     * the view model inside onCreate.
     */
    private val viewModel by viewModels<PlannerTeacherViewModel> {
        PlannerTeacherViewModelFactory(
            application,
            (application as MyApplication).plannerRepository,
            (application as MyApplication).teacherRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.applyThemeOption(this)
        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If the extras bundle or the "entity_id" string is absent, the safe-call chain yields
        // null and the elvis branch finishes the activity. Otherwise the id selects the teacher in
        // the view model.
        intent.extras?.getString("entity_id")?.let { viewModel.setTeacherId(it) }
            ?: closeScreen()
        applyTheme()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.details_menu_save -> {
                // Saving suspends, so it runs in lifecycleScope and the handler returns true at
                // once. The screen closes only when saveCurrentTeacher reports success; otherwise
                // a toast appears and the screen stays open.
                lifecycleScope.launch {
                    if (viewModel.saveCurrentTeacher()) {
                        finish()
                    } else {
                        Toast.makeText(
                            this@TeacherActivity,
                            R.string.message_teacher_save_failed,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                true
            }
            R.id.details_menu_history -> {
                val intent = Intent(this, CommitActivity::class.java).apply {
                    putExtra("entity_type", 7)
                    // The id comes from the view model's current value and is null if no teacher
                    // has loaded yet.
                    putExtra("entity_id", viewModel.currentTeacher.value?.id)
                }
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun applyTheme() {
        val statusColor = ThemeUtils.resolveThemeAttribute(this, R.attr.darkPrimaryColor)
        AppLiveDataSetup.setup(this)
        StatusBarColorizer.colorize(this, false, statusColor)
    }

    private fun closeScreen() {
        finish()
    }
}
