package zalbevik.android.gradehelper.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Interim until src/pending/java/zalbevik/android/gradehelper/activity/HolidayManagerActivity.kt is in the build; that file
 * replaces this one. Only the class, so that SettingsFragment, which opens it, compiles.
 */
class HolidayManagerActivity : AppCompatActivity()
