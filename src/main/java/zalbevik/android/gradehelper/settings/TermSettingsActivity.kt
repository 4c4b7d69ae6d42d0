package zalbevik.android.gradehelper.settings

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until src/pending/java/zalbevik/android/gradehelper/settings/TermSettingsActivity.kt is in the build; that file
 * replaces this one. Only the class, so that SettingsFragment, which opens it, compiles.
 */
class TermSettingsActivity : AppCompatActivity()
