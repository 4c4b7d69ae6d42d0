package zalbevik.android.gradehelper.backup

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until src/pending/java/zalbevik/android/gradehelper/backup/BackupActivity.kt is in the build; that file
 * replaces this one. Only the class, so that SettingsFragment, which opens it, compiles.
 */
class BackupActivity : AppCompatActivity()
