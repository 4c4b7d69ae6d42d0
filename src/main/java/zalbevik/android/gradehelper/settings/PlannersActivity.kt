package zalbevik.android.gradehelper.settings

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the planners screen (src/pending/.../settings/PlannersActivity.kt, job 39) is in the build;
 * that file replaces this one at merge. Only the class, so that PlannerCardDialog, which opens it, compiles.
 */
class PlannersActivity : AppCompatActivity()
