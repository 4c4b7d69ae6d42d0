package zalbevik.android.gradehelper.settings

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until the preference screens (src/pending/.../settings/PreferenceActivity.kt, job 57) are in the build;
 * that file replaces this one at merge. Only the class, so that the weekly timetable screen, which opens its
 * timetable page, compiles; it shows nothing yet.
 */
class PreferenceActivity : AppCompatActivity()
